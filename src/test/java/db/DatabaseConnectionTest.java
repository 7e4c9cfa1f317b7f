/*
 * Checks that removeConsumer deletes the removed member's consumption rows and the stored results
 * while leaving the other members in place. It also checks that the removed member's colour
 * becomes the first one free for a new consumer.
 */
package db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import computation.ComputeSharing;

import helpers.TestCommunity;

import importation.Import;

import java.nio.file.Path;
import java.time.LocalDate;

import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import persistance.Consumer;

class DatabaseConnectionTest {

	@TempDir
	Path dir;

	@Test
	void removingAConsumerRemovesItsDataAndTheResultsAndFreesItsColour() throws Exception {
		TestCommunity.emptyDatabase();
		LocalDate day = LocalDate.of(2024, 3, 1);
		Consumer removed = Import.readConsumerEnovos("A", TestCommunity.enovos(dir, "C1", day, 1, i -> 4).toString(), TestCommunity.progressBar());
		Import.readConsumerEnovos("B", TestCommunity.enovos(dir, "C2", day, 1, i -> 4).toString(), TestCommunity.progressBar());
		Import.readProducerEnovos("P", TestCommunity.enovos(dir, "P1", day, 1, i -> 4).toString(), TestCommunity.progressBar());
		// Computing first lets the test show that the removal drops the stored results.
		ComputeSharing.compute(day, day, TestCommunity.progressBar());

		DatabaseConnection.removeConsumer("C1");

		assertEquals(1, DatabaseConnection.getNumberOfConsumers());
		assertEquals(0., DatabaseConnection.getTotalEnergy("C1", day, day));
		// The remaining consumer keeps 96 periods of 1, its readings of 4 divided by four.
		assertEquals(96., DatabaseConnection.getTotalEnergy("C2", day, day));
		assertFalse(DatabaseConnection.computationHasBeenPerformed());
		// One consumer and one producer are left, so a new computation can still run.
		assertTrue(DatabaseConnection.computationCanBePerformed());
		Color color = DatabaseConnection.getFirstUnusedConsumerColor();
		// The colour freed by the removal is the first unused one again.
		assertEquals(removed.getColor().getRGB(), color.getRGB());
	}
}
