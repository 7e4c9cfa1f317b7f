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

import persistance.Consumer;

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
		return Import.readConsumerEnovos(name, TestCommunity.enovos(dir, pod, DAY, 1, i -> energy * 4).toString(), TestCommunity.progressBar());
	}

	private void producer(String name, String pod, double energy) throws Exception {
		Import.readProducerEnovos(name, TestCommunity.enovos(dir, pod, DAY, 1, i -> energy * 4).toString(), TestCommunity.progressBar());
	}

	private static void assertShares(String pod, double community, double network) {
		assertEquals(96 * community, DatabaseConnection.getCommunityEnergy(pod, DAY, DAY), 1e-9);
		assertEquals(96 * network, DatabaseConnection.getNetworkEnergy(pod, DAY, DAY), 1e-9);
	}

	@Test
	void productionCoveringConsumptionServesEveryConsumerFromTheCommunity() throws Exception {
		consumer("A", "C1", 1);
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
		assertShares("C2", 1.6, 2.4);
		assertShares("C3", 0.4, 1.6);
		assertShares("P1", 4, 0);
	}

	@Test
	void aConsumerWithoutProrataGetsNothingFromNonPriorityProducers() throws Exception {
		Consumer withoutProrata = consumer("A", "C1", 2);
		consumer("B", "C2", 2);
		producer("P", "P1", 3);
		withoutProrata.setProrata(0);
		DatabaseConnection.updateConsumer(withoutProrata);

		ComputeSharing.compute(DAY, DAY, TestCommunity.progressBar());

		assertShares("C1", 0, 2);
		assertShares("C2", 2, 0);
		assertShares("P1", 2, 1);
	}
}
