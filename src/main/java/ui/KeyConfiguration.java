/*
 * Builds a modal dialog over the main window for editing every consumer's priority, percentage and
 * prorata, and every producer's priority, starting from the values held by the objects passed in.
 * The grid has four columns and is filled row by row, so each producer row and the button row are
 * padded with empty labels to keep the cells aligned. Cancel only disposes the dialog. OK writes
 * the widget values back into those same objects, saves them in one transaction and deletes the
 * stored computation. It then refreshes the caller's trees, buttons, tables and chart before
 * disposing. The caller must call open after construction for the dialog to appear.
 */
package ui;

import db.DatabaseConnection;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import persistance.Consumer;
import persistance.Producer;

// The window to set the sharing keys of the consumers (priority, percentage, prorata) and of the producers (priority).
// It is displayed on top of the main EnergeticCommunitiesSimulator window.
public class KeyConfiguration {

	final private static String configFile = "config.ini";
	private static Locale currentLocale;
	private static ResourceBundle messages;

	private Shell shell;

	public KeyConfiguration(Shell mainShell, ArrayList<Consumer> consumers, ArrayList<Producer> producers, Tree treeConsumers,
			Tree treeProducers, Button btnCompute, Button btnKeyConfiguration, Button btnExportResults) {

		// Get the language from the configuration file
		String language = "en";
		// Reads config.ini from the working directory as JSON. Any failure is swallowed and the
		// language stays "en": a missing file, malformed JSON, or a non-string value that makes
		// the cast throw.
		try (FileReader reader = new FileReader(configFile)) {
			JSONParser jsonParser = new JSONParser();
			JSONObject configObject = (JSONObject) jsonParser.parse(reader);
			// getOrDefault keeps "en" when the key is absent, as with a config of {}.
			language = (String) configObject.getOrDefault("language", language);
		} catch (Exception e) {
		}

		// Initialize language
		currentLocale = new Locale(language, "");
		// Both static fields are overwritten each time a dialog is built, so the bundle always
		// follows the current config.
		messages = ResourceBundle.getBundle("languages", currentLocale);

		// Shell creation: four columns, a name then its keys
		shell = new Shell(mainShell, SWT.APPLICATION_MODAL);
		// SWT fills the four cells of a row left to right, so every row below must add exactly
		// four cells, counting spans.
		shell.setLayout(new GridLayout(4, false));

		// Title of the window
		Label shellTitle = new Label(shell, SWT.NONE);
		// Spanning all four columns lets the header row start on a fresh line.
		shellTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
		shellTitle.setText(messages.getString("keyConfiguration"));

		// One line per consumer: its name, its priority, its percentage and its prorata
		new Label(shell, SWT.NONE).setText(messages.getString("consumers"));
		new Label(shell, SWT.NONE).setText(messages.getString("priority"));
		new Label(shell, SWT.NONE).setText(messages.getString("percentage"));
		new Label(shell, SWT.NONE).setText(messages.getString("prorata"));
		// The three arrays share the consumers list's index, which the OK handler relies on to
		// pair widget i with consumer i.
		Spinner[] consumerPriorities = new Spinner[consumers.size()];
		Spinner[] percentages = new Spinner[consumers.size()];
		Button[] proratas = new Button[consumers.size()];
		for (int i = 0; i < consumers.size(); i++) {
			Consumer consumer = consumers.get(i);
			new Label(shell, SWT.NONE).setText(consumer.getName());
			consumerPriorities[i] = new Spinner(shell, SWT.BORDER);
			// setValues takes the selection, min, max, digits, increment and page increment, so
			// priority runs from 0 to 99 in whole steps of 1, with paging by 10.
			consumerPriorities[i].setValues(consumer.getPriority(), 0, 99, 0, 1, 10);
			percentages[i] = new Spinner(shell, SWT.BORDER);
			// A percentage is held in whole units from 0 to 100.
			percentages[i].setValues(consumer.getPercentage(), 0, 100, 0, 1, 10);
			proratas[i] = new Button(shell, SWT.CHECK);
			// Prorata is stored as an int, and only the value 1 ticks the box.
			proratas[i].setSelection(consumer.getProrata() == 1);
		}

		// One line per producer: its name and its priority
		new Label(shell, SWT.NONE).setText(messages.getString("producers"));
		new Label(shell, SWT.NONE).setText(messages.getString("priority"));
		// An empty label spanning two columns completes the header's four cells.
		new Label(shell, SWT.NONE).setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		Spinner[] producerPriorities = new Spinner[producers.size()];
		for (int i = 0; i < producers.size(); i++) {
			new Label(shell, SWT.NONE).setText(producers.get(i).getName());
			producerPriorities[i] = new Spinner(shell, SWT.BORDER);
			producerPriorities[i].setValues(producers.get(i).getPriority(), 0, 99, 0, 1, 10);
			// Pads each producer row to four cells, like the header.
			new Label(shell, SWT.NONE).setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		}

		// New line with Cancel and OK buttons
		new Label(shell, SWT.NONE).setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnCancel.setText(messages.getString("cancel"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing is written, and the Consumer and Producer objects keep their earlier
				// values.
				shell.dispose();
			}
		});

		// OK button: store the keys, delete the earlier computation and update the main window
		Button btnValidate = new Button(shell, SWT.NONE);
		btnValidate.setText(messages.getString("ok"));
		btnValidate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Groups all the member updates below, ended by closeTransaction after both loops.
				DatabaseConnection.startTransaction();
				for (int i = 0; i < consumers.size(); i++) {
					Consumer consumer = consumers.get(i);
					// These are the main window's own objects, so the tree refresh below reads the
					// new values from them.
					consumer.setPriority(consumerPriorities[i].getSelection());
					consumer.setPercentage(percentages[i].getSelection());
					consumer.setProrata(proratas[i].getSelection() ? 1 : 0);
					DatabaseConnection.updateConsumer(consumer);
				}
				for (int i = 0; i < producers.size(); i++) {
					producers.get(i).setPriority(producerPriorities[i].getSelection());
					DatabaseConnection.updateProducer(producers.get(i));
				}
				DatabaseConnection.closeTransaction(false);
				// The keys changed, so the earlier computation is deleted
				DatabaseConnection.deleteComputation();

				// The trees show the members by name
				for (TreeItem item : treeConsumers.getItems()) {
					// Items are matched to members by name, so every member sharing an item's name
					// refreshes that item.
					for (Consumer consumer : consumers) {
						if (consumer.getName().equals(item.getText())) {
							EnergeticCommunitiesSimulator.setKeyItems(item, consumer);
						}
					}
				}
				for (TreeItem item : treeProducers.getItems()) {
					for (Producer producer : producers) {
						if (producer.getName().equals(item.getText())) {
							EnergeticCommunitiesSimulator.setKeyItems(item, producer);
						}
					}
				}
				// Each button's state is recomputed from the database now that the computation has
				// been deleted.
				btnCompute.setEnabled(DatabaseConnection.computationCanBePerformed());
				btnKeyConfiguration.setEnabled(DatabaseConnection.consumerAndProducerDefined());
				btnExportResults.setEnabled(DatabaseConnection.computationHasBeenPerformed());
				// Redraws the tables and chart so they no longer show the deleted results.
				EnergeticCommunitiesSimulator.updateTables();
				EnergeticCommunitiesSimulator.updateChart();
				shell.dispose();
			}
		});

		// Resize the window.
		shell.pack();
	}

	/**
	 * Shows the dialog built by the constructor. shell.open does not run an event loop, so this
	 * returns at once.
	 */
	public void open() {
		shell.open();
	}
}
