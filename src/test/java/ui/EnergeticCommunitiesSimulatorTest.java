/*
 * Drives the main window through its static fields. Each test imports a consumer "Home" and a
 * producer "Solar", builds and opens the window, fires selection events by notifying listeners,
 * and reads back widget state. The shell is disposed after each test so the next test builds a
 * fresh window. The tests cover the member trees and button states, the report tables after a
 * computation, startup with a config naming no language, and chart painting.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db.DatabaseConnection;

import helpers.TestCommunity;

import importation.Import;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.function.IntToDoubleFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnergeticCommunitiesSimulatorTest {

	static final LocalDate DAY = LocalDate.of(2024, 3, 1);

	@TempDir
	Path dir;

	@BeforeEach
	void emptyDatabase() {
		TestCommunity.emptyDatabase();
	}

	@AfterEach
	void closeWindow() {
		EnergeticCommunitiesSimulator.shell.dispose();
	}

	/** Stores a consumer and a producer of `days` days, with the given Enovos readings. */
	private void community(int days, IntToDoubleFunction consumerReading, IntToDoubleFunction producerReading) throws Exception {
		Import.readConsumerEnovos("Home", TestCommunity.enovos(dir, "C1", DAY, days, consumerReading).toString(), TestCommunity.progressBar());
		Import.readProducerEnovos("Solar", TestCommunity.enovos(dir, "P1", DAY, days, producerReading).toString(), TestCommunity.progressBar());
		// The window is built after the import so that it loads the stored members.
		new EnergeticCommunitiesSimulator(Display.getDefault());
		EnergeticCommunitiesSimulator.shell.open();
	}

	static void click(Widget widget) {
		// Only runs the selection listeners; the widget's selection state must be set beforehand.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void startsWithTheStoredMembersAndRemovesTheSelectedOne() throws Exception {
		community(1, i -> 4, i -> 4);

		assertEquals(1, EnergeticCommunitiesSimulator.treeConsumers.getItemCount());
		assertEquals("Home", EnergeticCommunitiesSimulator.treeConsumers.getItem(0).getText());
		// The fifth child is the prorata line, whose text comes from the English bundle.
		assertEquals("Prorata: enabled", EnergeticCommunitiesSimulator.treeConsumers.getItem(0).getItem(4).getText());
		assertEquals("Solar", EnergeticCommunitiesSimulator.treeProducers.getItem(0).getText());
		assertEquals(3, EnergeticCommunitiesSimulator.treeProducers.getItem(0).getItemCount());
		assertEquals(DAY, EnergeticCommunitiesSimulator.getStartDate());
		assertTrue(EnergeticCommunitiesSimulator.btnCompute.getEnabled());
		assertTrue(EnergeticCommunitiesSimulator.btnKeyConfiguration.getEnabled());
		assertFalse(EnergeticCommunitiesSimulator.btnExportResults.getEnabled());

		// A child item selects its member
		EnergeticCommunitiesSimulator.treeProducers.setSelection(EnergeticCommunitiesSimulator.treeProducers.getItem(0).getItem(1));
		// The tree selection event lets the window record the selected member before Remove is
		// clicked.
		click(EnergeticCommunitiesSimulator.treeProducers);
		click(EnergeticCommunitiesSimulator.btnRemove);

		assertEquals(0, EnergeticCommunitiesSimulator.treeProducers.getItemCount());
		assertEquals(1, EnergeticCommunitiesSimulator.treeConsumers.getItemCount());
		assertEquals(0, DatabaseConnection.getNumberOfProducers());
		assertEquals(1, DatabaseConnection.getNumberOfConsumers());
		// With no producer left, neither a computation nor a key configuration is possible.
		assertFalse(EnergeticCommunitiesSimulator.btnCompute.getEnabled());
		assertFalse(EnergeticCommunitiesSimulator.btnKeyConfiguration.getEnabled());
	}

	@Test
	void reportTablesShowTheComputedFiguresOfTheChosenPeriod() throws Exception {
		// Stored per quarter-hour: the consumer 1 on the first day and 2 on the second, the producer 1.5
		community(2, i -> i < 96 ? 4 : 8, i -> 6);
		click(EnergeticCommunitiesSimulator.btnCompute);
		assertTrue(EnergeticCommunitiesSimulator.btnExportResults.getEnabled());

		// SWT DateTime months count from 0, so this selects 2 March, the second day.
		EnergeticCommunitiesSimulator.dateStart.setDate(2024, 2, 2);
		EnergeticCommunitiesSimulator.dateStart.notifyListeners(SWT.Selection, new Event());

		TableItem[] consumerRows = EnergeticCommunitiesSimulator.tableConsumers.getItems();
		assertEquals(2, consumerRows.length);
		// Second day only: use 96 × 2 = 192, community share 96 × 1.5 = 144, network 48.
		assertArrayEquals(new String[] { "C1", "Home", "0", "0", "x", "192,00", "144,00", "48,00" }, texts(consumerRows[0], 8));
		assertArrayEquals(new String[] { "TOTAL", "", "", "", "", "192,00", "144,00", "48,00" }, texts(consumerRows[1], 8));
		TableItem[] producerRows = EnergeticCommunitiesSimulator.tableProducers.getItems();
		// The producer's 144 is all shared, so nothing goes to the network.
		assertArrayEquals(new String[] { "P1", "Solar", "0", "144,00", "144,00", "0,00" }, texts(producerRows[0], 6));
		assertArrayEquals(new String[] { "TOTAL", "", "", "144,00", "144,00", "0,00" }, texts(producerRows[1], 6));
	}

	@Test
	void startsAndOpensTheAddProducerDialogWithAConfigFileThatNamesNoLanguage() throws Exception {
		// Writes a config.ini with no language key to the working directory, the file the dialogs
		// read; finally deletes it afterwards.
		Path config = Files.writeString(Path.of("config.ini"), "{}");
		try {
			community(1, i -> 4, i -> 4);
			new AddProducer(EnergeticCommunitiesSimulator.shell, EnergeticCommunitiesSimulator.producers, EnergeticCommunitiesSimulator.treeProducers, EnergeticCommunitiesSimulator.btnCompute,
					EnergeticCommunitiesSimulator.btnKeyConfiguration, EnergeticCommunitiesSimulator.btnExportResults, EnergeticCommunitiesSimulator.progressBar).open();

			// The newest child shell is the dialog just opened.
			Shell dialog = EnergeticCommunitiesSimulator.shell.getShells()[EnergeticCommunitiesSimulator.shell.getShells().length - 1];
			// The English title shows that the language fell back to "en".
			assertEquals("Add a member of the community", ((Label) dialog.getChildren()[0]).getText());
		} finally {
			Files.delete(config);
		}
	}

	private static String[] texts(TableItem item, int columns) {
		String[] texts = new String[columns];
		for (int i = 0; i < columns; i++) {
			texts[i] = item.getText(i);
		}
		return texts;
	}

	@Test
	void chartDrawsASwitchedOnCurveInItsColourUnderTheAxisTop() throws Exception {
		// 2 and 1 per quarter-hour: curves of 8 and 4 per hour
		community(1, i -> 8, i -> 4);
		// Curves are compared with the consumer's own colour.
		RGB consumerColour = EnergeticCommunitiesSimulator.consumers.get(0).getColor().getRGB();
		// More than 100 matching pixels shows that the curve was drawn.
		assertTrue(pixelsOfColour(consumerColour) > 100);

		// The consumer's name, then its total, community and network checks, after the four headers
		Button totalCheck = (Button) EnergeticCommunitiesSimulator.chartLines.getChildren()[5];
		// click only fires the listeners without toggling the check box, so it is unticked first.
		totalCheck.setSelection(false);
		click(totalCheck);

		// The switch is recorded in a map keyed by POD.
		assertFalse(EnergeticCommunitiesSimulator.showLinesTotalEnergy.get("C1"));
		// With the curve switched off, no pixel of its colour is left.
		assertEquals(0, pixelsOfColour(consumerColour));
	}

	/** Paints the chart into an image and counts the pixels of about the given colour. */
	private static int pixelsOfColour(RGB colour) {
		Display display = Display.getDefault();
		// A fixed size lets the paint listener draw into a known 600 × 300 area.
		EnergeticCommunitiesSimulator.chart.setSize(600, 300);
		Image image = new Image(display, 600, 300);
		GC gc = new GC(image);
		Event event = new Event();
		event.gc = gc;
		// Sending the Paint event with this GC makes the chart draw into the image instead of the
		// screen.
		EnergeticCommunitiesSimulator.chart.notifyListeners(SWT.Paint, event);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		int count = 0;
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				// The palette converts each pixel value to RGB whatever the image's depth.
				RGB pixel = data.palette.getRGB(data.getPixel(x, y));
				// A summed channel difference below 60 also counts pixels that are slightly off
				// the exact colour.
				if (Math.abs(pixel.red - colour.red) + Math.abs(pixel.green - colour.green) + Math.abs(pixel.blue - colour.blue) < 60) {
					count++;
				}
			}
		}
		return count;
	}
}
