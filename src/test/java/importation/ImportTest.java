/*
 * Imports a consumer and a producer from each file layout that TestCommunity writes, then checks
 * the stored POD, name, period and sampled readings. The three nested interfaces let one routine
 * take the layout writer and the two readers as method references, so one routine covers every
 * layout. A further test checks that importing a file whose POD number is already stored is
 * refused without changing the database.
 */
package importation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import db.DatabaseConnection;

import helpers.TestCommunity;

import java.nio.file.Path;
import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;
import java.util.function.IntToDoubleFunction;

import org.eclipse.swt.widgets.ProgressBar;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import persistance.Consumer;
import persistance.Producer;

class ImportTest {

	/**
	 * The two PODs differ only in their last digit, so both can be stored side by side.
	 */
	static final String CONSUMER_POD = "LU0000010637000000000000070232001";
	static final String PRODUCER_POD = "LU0000010637000000000000070232002";
	static final LocalDate START = LocalDate.of(2024, 3, 1);

	/**
	 * Matches the signature of TestCommunity's file writers.
	 */
	interface FileLayout {
		Path write(Path dir, String pod, LocalDate start, int days, IntToDoubleFunction reading) throws Exception;
	}

	interface ConsumerReader {
		Consumer read(String name, String fileName, ProgressBar progressBar) throws Exception;
	}

	interface ProducerReader {
		Producer read(String name, String fileName, ProgressBar progressBar) throws Exception;
	}

	@TempDir
	Path dir;

	@BeforeEach
	void emptyDatabase() {
		TestCommunity.emptyDatabase();
	}

	/**
	 * Imports a consumer and a producer of the given layout, each reading being its quarter-hour's
	 * index, and checks the stored members, their period and their last stored value.
	 */
	private void importConsumerAndProducer(FileLayout layout, ConsumerReader consumerReader, ProducerReader producerReader, int days) throws Exception {
		// Each reading equals its quarter-hour index, so a stored value shows which slot it was
		// written to.
		IntToDoubleFunction reading = i -> i;
		// The end date is inclusive: two days from March 1 end on March 2.
		LocalDate end = START.plusDays(days - 1);
		Time lastTime = Time.valueOf("23:45:00");
		consumerReader.read("Home", layout.write(dir, CONSUMER_POD, START, days, reading).toString(), TestCommunity.progressBar());
		producerReader.read("Solar", layout.write(dir, PRODUCER_POD, START, days, reading).toString(), TestCommunity.progressBar());

		Consumer consumer = DatabaseConnection.getAllConsumers().get(0);
		assertEquals(CONSUMER_POD, consumer.getPodNumber());
		assertEquals("Home", consumer.getName());
		assertEquals(Date.valueOf(START), consumer.getStartDate());
		assertEquals(Time.valueOf("00:00:00"), consumer.getStartTime());
		assertEquals(Date.valueOf(end), consumer.getEndDate());
		assertEquals(lastTime, consumer.getEndTime());
		// The last index is days × 96 − 1, which is 191 for two days and is stored as 191 / 4 =
		// 47.75.
		assertEquals((days * 96 - 1) / 4.0, DatabaseConnection.getConsumptionData(consumer, Date.valueOf(end), lastTime));

		Producer producer = DatabaseConnection.getAllProducers().get(0);
		assertEquals(PRODUCER_POD, producer.getPodNumber());
		assertEquals("Solar", producer.getName());
		assertEquals(Date.valueOf(START), producer.getStartDate());
		assertEquals(Date.valueOf(end), producer.getEndDate());
		assertEquals(lastTime, producer.getEndTime());
		// 01:15 on the first day is index 5, stored as 5 / 4 = 1.25.
		assertEquals(5 / 4.0, DatabaseConnection.getProductionData(producer, Date.valueOf(START), Time.valueOf("01:15:00")));
		// Two days give 192 periods, so every row of the file was imported.
		assertEquals(days * 96, DatabaseConnection.getNumberPeriods(START, end));
	}

	@Test
	void importsEnovosFiles() throws Exception {
		importConsumerAndProducer(TestCommunity::enovos, Import::readConsumerEnovos, Import::readProducerEnovos, 2);
	}

	@Test
	void importsSudstroumFilesOfSeveralDaysAndOfOneDay() throws Exception {
		importConsumerAndProducer(TestCommunity::sudstroum, Import::readConsumerSudstroum, Import::readProducerSudstroum, 2);
		// The database is emptied between the runs because both use the same POD numbers, which
		// would otherwise be refused as duplicates.
		TestCommunity.emptyDatabase();
		importConsumerAndProducer(TestCommunity::sudstroum, Import::readConsumerSudstroum, Import::readProducerSudstroum, 1);
	}

	@Test
	void importsCreosFiles() throws Exception {
		importConsumerAndProducer(TestCommunity::creos, Import::readConsumerCreos, Import::readProducerCreos, 2);
	}

	@Test
	void importsElectrisFiles() throws Exception {
		importConsumerAndProducer(TestCommunity::electris, Import::readConsumerElectris, Import::readProducerElectris, 2);
	}

	@Test
	void rejectsAFileWhosePodNumberIsStored() throws Exception {
		Path file = TestCommunity.enovos(dir, CONSUMER_POD, START, 1, i -> 4);
		Import.readConsumerEnovos("Home", file.toString(), TestCommunity.progressBar());

		// Reading the consumer's own file as a producer repeats a stored POD, so it throws and
		// stores no producer.
		assertThrows(Import.DuplicatePODException.class, () -> Import.readProducerEnovos("Solar", file.toString(), TestCommunity.progressBar()));
		assertEquals(1, DatabaseConnection.getAllConsumers().size());
		assertEquals(0, DatabaseConnection.getAllProducers().size());
		// The consumer's data is untouched: 96 periods of 1.
		assertEquals(96.0, DatabaseConnection.getTotalEnergy(CONSUMER_POD, START, START));
	}
}
