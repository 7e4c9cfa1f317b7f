/*
 * Tests the key configuration dialog by driving the real simulator window with a temporary
 * database of two consumers and one producer. Cancelling the dialog must leave stored priorities
 * untouched. Confirming it must store the new priority, show it in the consumer tree and make it
 * govern how the computed community energy is shared. Every test builds its own window, which the
 * cleanup method disposes.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db.DatabaseConnection;

import helpers.TestCommunity;

import importation.Import;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyConfigurationTest {

	/**
	 * The one day all three files cover and every energy query asks for, so the range DAY to DAY
	 * spans 96 quarter-hours.
	 */
	static final LocalDate DAY = LocalDate.of(2024, 3, 1);

	@TempDir
	Path dir;

	@AfterEach
	void closeWindow() {
		// The simulator keeps its window in a static field, so disposing it here leaves the next
		// test to build a fresh one.
		EnergeticCommunitiesSimulator.shell.dispose();
	}

	/** Opens the dialog from the main window and returns its spinners, in the order of its rows. */
	private static Shell openDialog(List<Spinner> spinners) {
		EnergeticCommunitiesSimulatorTest.click(EnergeticCommunitiesSimulator.btnKeyConfiguration);
		// The dialog is the child shell holding spinners (the date pickers have shells of their own)
		Shell dialog = null;
		for (Shell child : EnergeticCommunitiesSimulator.shell.getShells()) {
			for (Control control : child.getChildren()) {
				if (control instanceof Spinner) {
					dialog = child;
					spinners.add((Spinner) control);
				}
			}
		}
		// Stays null, and spinners stays unchanged, if no child shell holds a spinner.
		return dialog;
	}

	private static void press(Shell dialog, String text) {
		for (Control control : dialog.getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(text)) {
				EnergeticCommunitiesSimulatorTest.click(control);
				// Only the first button with matching text is clicked; if none matches, nothing
				// happens.
				return;
			}
		}
	}

	@Test
	void confirmedKeysAreStoredAndServeAPriorityConsumerFirst() throws Exception {
		TestCommunity.emptyDatabase();
		// Two consumers of 2 per quarter-hour and a producer of 2: production falls short
		Import.readConsumerEnovos("A", TestCommunity.enovos(dir, "C1", DAY, 1, i -> 8).toString(), TestCommunity.progressBar());
		Import.readConsumerEnovos("B", TestCommunity.enovos(dir, "C2", DAY, 1, i -> 8).toString(), TestCommunity.progressBar());
		Import.readProducerEnovos("P", TestCommunity.enovos(dir, "P1", DAY, 1, i -> 8).toString(), TestCommunity.progressBar());
		new EnergeticCommunitiesSimulator(Display.getDefault());
		EnergeticCommunitiesSimulator.shell.open();

		// Cancel changes nothing
		List<Spinner> spinners = new ArrayList<Spinner>();
		Shell dialog = openDialog(spinners);
		spinners.get(0).setSelection(3);
		press(dialog, "Cancel");
		assertTrue(dialog.isDisposed());
		// Consumer A's spinner was set to 3 before Cancel, so its priority must still read the
		// default 0.
		assertEquals(0, DatabaseConnection.getAllConsumers().get(0).getPriority());

		// A priority, A percentage, B priority, B percentage, P priority
		spinners.clear();
		dialog = openDialog(spinners);
		// Index 2 is B's priority, so B becomes the only priority consumer.
		spinners.get(2).setSelection(1);
		press(dialog, "OK");

		assertTrue(dialog.isDisposed());
		assertEquals(1, DatabaseConnection.getAllConsumers().get(1).getPriority());
		assertEquals("C2", DatabaseConnection.getPriorityConsumersByPriority().get(1).get(0).getPodNumber());
		assertEquals("Priority: 1", EnergeticCommunitiesSimulator.treeConsumers.getItem(1).getItem(2).getText());

		EnergeticCommunitiesSimulatorTest.click(EnergeticCommunitiesSimulator.btnCompute);
		// The producer yields 2 in each of 96 quarter-hours, 192 in all, and priority consumer C2
		// takes all of it. C1 gets 0 and draws its full 192 from the network.
		assertEquals(192., DatabaseConnection.getCommunityEnergy("C2", DAY, DAY), 1e-9);
		assertEquals(0., DatabaseConnection.getCommunityEnergy("C1", DAY, DAY), 1e-9);
		assertEquals(192., DatabaseConnection.getNetworkEnergy("C1", DAY, DAY), 1e-9);
	}
}
