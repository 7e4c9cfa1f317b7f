/*
 * Imports a one-day consumer using 1 per period and a producer making 3, computes the sharing and
 * exports it with exportAsCSV. It then reads the file back and checks the period header, the
 * member rows and the total rows. The Enter press is scheduled before the export so that a dialog
 * it opens cannot block the test.
 */
package exportation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import computation.ComputeSharing;

import helpers.TestCommunity;

import importation.Import;

import java.io.FileReader;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.opencsv.CSVReader;

class ExportTest {

	@TempDir
	Path dir;

	@Test
	void exportsTheFiguresOfThePeriodAsCsv() throws Exception {
		TestCommunity.emptyDatabase();
		LocalDate day = LocalDate.of(2024, 3, 1);
		Import.readConsumerEnovos("Home", TestCommunity.enovos(dir, "C1", day, 1, i -> 4).toString(), TestCommunity.progressBar());
		Import.readProducerEnovos("Solar", TestCommunity.enovos(dir, "P1", day, 1, i -> 12).toString(), TestCommunity.progressBar());
		ComputeSharing.compute(day, day, TestCommunity.progressBar());
		Path file = dir.resolve("results.csv");

		TestCommunity.pressEnterLater();
		Export.exportAsCSV(new Shell(Display.getDefault()), day, day, file.toString());

		List<String[]> lines;
		try (CSVReader reader = new CSVReader(new FileReader(file.toFile()))) {
			lines = reader.readAll();
		}
		// Dates are written as dd.MM.yyyy, and the header row is padded with empty cells.
		assertArrayEquals(new String[] { "From", "01.03.2024", "to", "01.03.2024", "", "", "" }, lines.get(0));
		// Figures use a decimal comma: the consumer uses 96 × 1, all of it from the community.
		assertArrayEquals(new String[] { "C1", "Home", "0", "0", "x", "96,00", "96,00", "0,00" }, lines.get(3));
		assertArrayEquals(new String[] { "TOTAL", "", "", "", "", "96,00", "96,00", "0,00" }, lines.get(4));
		// The producer makes 96 × 3 = 288, shares 96 and sends the other 192 to the network.
		assertArrayEquals(new String[] { "P1", "Solar", "0", "", "", "288,00", "96,00", "192,00" }, lines.get(7));
		assertArrayEquals(new String[] { "TOTAL", "", "", "", "", "288,00", "96,00", "192,00" }, lines.get(8));
	}
}
