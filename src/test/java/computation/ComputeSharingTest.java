/*
 * Checks the sharing done by ComputeSharing.compute on communities imported from Enovos files.
 * Each test starts from an emptied database, imports its members and sets their keys through
 * updateConsumer or updateProducer. It then computes one day and compares each member's community
 * and network energy for that day with 96 times its expected share of one period.
 */
package computation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import db.DatabaseConnection;

import helpers.TestCommunity;

import importation.Import;

import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import persistance.Consumer;
import persistance.Producer;

/**
 * One-day communities of constant load curves: each of the 96 periods shares the same energies,
 * so a member's figure over the day is 96 times its share in one period.
 */
class ComputeSharingTest {

	static final LocalDate DAY = LocalDate.of(2024, 3, 1);

	@TempDir
	Path dir;

	@BeforeEach
	void emptyDatabase() {
		TestCommunity.emptyDatabase();
	}

	/** Imports a consumer that uses the given energy in each period (Enovos readings are four times that). */
	private Consumer consumer(String name, String pod, double energy) throws Exception {
		// Each reading is written as four times the energy because the import stores a quarter of
		// each reading: energy 1 becomes file value 4 and is stored as 1.
		return Import.readConsumerEnovos(name, TestCommunity.enovos(dir, pod, DAY, 1, i -> energy * 4).toString(), TestCommunity.progressBar());
	}

	private Producer producer(String name, String pod, double energy) throws Exception {
		return Import.readProducerEnovos(name, TestCommunity.enovos(dir, pod, DAY, 1, i -> energy * 4).toString(), TestCommunity.progressBar());
	}

	private static void assertShares(String pod, double community, double network) {
		// The tolerance absorbs rounding when fractional shares such as 1.6 are summed over 96
		// periods.
		assertEquals(96 * community, DatabaseConnection.getCommunityEnergy(pod, DAY, DAY), 1e-9);
		assertEquals(96 * network, DatabaseConnection.getNetworkEnergy(pod, DAY, DAY), 1e-9);
	}

	@Test
	void productionCoveringConsumptionServesEveryConsumerFromTheCommunity() throws Exception {
		consumer("A", "C1", 1);
		// Production of 3 against a need of 1 covers the consumer fully, so the producer sends 1
		// to the community and 2 to the network.
		producer("P", "P1", 3);

		ComputeSharing.compute(DAY, DAY, TestCommunity.progressBar());

		assertShares("C1", 1, 0);
		assertShares("P1", 1, 2);
		assertEquals(true, DatabaseConnection.computationHasBeenPerformed());
	}

	@Test
	void productionFallingShortServesPriorityThenPercentageThenProrata() throws Exception {
		Consumer priority = consumer("A", "C1", 2);
		Consumer percentage = consumer("B", "C2", 4);
		consumer("C", "C3", 2);
		producer("P", "P1", 4);
		priority.setPriority(1);
		DatabaseConnection.updateConsumer(priority);
		percentage.setPercentage(50);
		DatabaseConnection.updateConsumer(percentage);

		ComputeSharing.compute(DAY, DAY, TestCommunity.progressBar());

		// 4 produced: 2 to the priority consumer, 50 % of the 2 left to the percentage consumer,
		// and the last 1 shared by need (3 and 2) between the others.
		assertShares("C1", 2, 0);
		// C2 needs 4 and takes 50 % of the 2 left, which is 1, so 3 is still needed. The last 1 is
		// split between the 3 still needed by C2 and the 2 needed by C3, giving C2 0.6. C2's total
		// is 1.6 and 2.4 comes from the network.
		assertShares("C2", 1.6, 2.4);
		assertShares("C3", 0.4, 1.6);
		assertShares("P1", 4, 0);
	}

	@Test
	void aConsumerWithoutProrataGetsNothingFromNonPriorityProducers() throws Exception {
		Consumer withoutProrata = consumer("A", "C1", 2);
		consumer("B", "C2", 2);
		producer("P", "P1", 3);
		// With prorata off, A takes nothing, so B gets its full 2 and the producer's remaining 1
		// goes to the network.
		withoutProrata.setProrata(0);
		DatabaseConnection.updateConsumer(withoutProrata);

		ComputeSharing.compute(DAY, DAY, TestCommunity.progressBar());

		assertShares("C1", 0, 2);
		assertShares("C2", 2, 0);
		assertShares("P1", 2, 1);
	}

	@Test
	void onlyThePeriodsOfTheChosenDatesAreComputed() throws Exception {
		// Two days are imported with readings 4 and 12, stored as 1 and 3 per period.
		Import.readConsumerEnovos("A", TestCommunity.enovos(dir, "C1", DAY, 2, i -> 4).toString(), TestCommunity.progressBar());
		Import.readProducerEnovos("P", TestCommunity.enovos(dir, "P1", DAY, 2, i -> 12).toString(), TestCommunity.progressBar());

		ComputeSharing.compute(DAY, DAY, TestCommunity.progressBar());

		assertShares("C1", 1, 0);
		// The second day lies outside the chosen dates, so no community energy is recorded for it.
		assertEquals(0, DatabaseConnection.getCommunityEnergy("C1", DAY.plusDays(1), DAY.plusDays(1)));
		// The progress bar's maximum counts the computed periods: 96 for one day, not the 192
		// imported.
		assertEquals(96, TestCommunity.progressBar().getMaximum());
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void consumerPrioritiesTogetherGetNoMoreThanTheProducersOutput(int producerPriority) throws Exception {
		Consumer first = consumer("A", "C1", 3);
		Consumer second = consumer("B", "C2", 3);
		Producer producer = producer("P", "P1", 4);
		first.setPriority(1);
		first.setProrata(0);
		DatabaseConnection.updateConsumer(first);
		second.setPriority(2);
		DatabaseConnection.updateConsumer(second);
		producer.setPriority(producerPriority);
		DatabaseConnection.updateProducer(producer);

		ComputeSharing.compute(DAY, DAY, TestCommunity.progressBar());

		// Each priority alone fits the output of 4; the second gets what the first left.
		assertShares("C1", 3, 0);
		assertShares("C2", 1, 2);
		assertShares("P1", 4, 0);
	}
}
