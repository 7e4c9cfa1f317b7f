/*
 * Builds a modal dialog over a parent shell that collects a consumer name, a file issuer and a
 * load-curve file, then imports that file into a new Consumer. The constructor reads a language
 * from a JSON config file, loads the matching resource bundle for every label and message, and
 * lays out a three-column grid with listeners; open() then shows the dialog. Pressing OK runs the
 * input checks in a fixed order, stops at the first failing one with a red message, and runs the
 * import chosen by issuer inside a database transaction. On success the consumer is appended to
 * the caller's list and tree, the main window is refreshed and the dialog is disposed. The static
 * fields are shared by all instances and are overwritten by each constructor call or OK press.
 */
package ui;

import db.DatabaseConnection;

import importation.Import;

import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import persistance.Consumer;

// The window to add a new consumer. It is displayed on top of the main EnergeticCommunitiesSimulator window.
public class AddConsumer {
	
	/**
	 * Relative path, so it is resolved against the process working directory, not against the
	 * class location.
	 */
	final private static String configFile = "config.ini";
	private static Locale currentLocale;
	/**
	 * Every label and error text is looked up here by key; a key missing from the "languages"
	 * bundle makes getString throw MissingResourceException.
	 */
	private static ResourceBundle messages;
	
	private Shell shell;
	/**
	 * Only the starting size: shell.pack() at the end of the constructor recomputes the size from
	 * the preferred sizes of the widgets.
	 */
	private static int width = 700, height = 250;
	private Text tName;
	private Text tFile;
	/**
	 * Reassigned on every OK press to scan the caller's consumer list for a duplicate name.
	 */
	private static Iterator<Consumer> itConsumers;
	/**
	 * Formats the start and end dates shown in the tree: two-digit day, two-digit month and
	 * four-digit year, joined by hyphens.
	 */
	protected static DateFormat dateFormat;
	/**
	 * Holds the consumer returned by the latest import and is read only when that import raised no
	 * exception.
	 */
	private static Consumer newConsumer;
	/**
	 * User-level preference node named after this class, so the stored folder persists between
	 * runs of the program.
	 */
	private Preferences prefs = Preferences.userRoot().node(this.getClass().getName());
	/**
	 * Preference key under which the folder of the last picked file is stored and read back.
	 */
	private static String LAST_USED_FOLDER = "";

	/**
	 * The consumers list and treeConsumers are modified in place on success; the three buttons are
	 * re-enabled from database state, and progressBar is handed to the import and hidden again if
	 * it fails.
	 */
	public AddConsumer(Shell mainShell, ArrayList<Consumer> consumers, Tree treeConsumers, Button btnCompute, 
			Button btnKeyConfiguration, Button btnExportResults, ProgressBar progressBar) {
		
		// Get the language and dateformat from the configuration file
		String language = "en";
		// Default used when the config file cannot be read.
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		// If the config file is missing, cannot be parsed or names no language, the language
		// stays "en" and the date format the one above. The file is opened relative to the
		// working directory and holds a JSON object.
		try (FileReader reader = new FileReader(configFile)) {
			// If the file is absent, is not valid JSON or is not a JSON object, the exception is
			// caught below and the defaults above stay in effect.
			JSONParser jsonParser = new JSONParser();
			JSONObject configObject = (JSONObject) jsonParser.parse(reader);
		    // getOrDefault keeps "en" when the key is absent; a non-string value fails the cast
		    // before the assignment, so language also stays "en" then.
		    language = (String) configObject.getOrDefault("language", language); 
		    dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		    if (language.equals("en")) {
		    	dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		    }
		} catch(Exception e) {
		}
		
		// Initialize language
		currentLocale = new Locale(language, "");
		// Standard bundle lookup falls back to the default locale or the base bundle when no file
		// matches the language; if none exists, MissingResourceException is thrown here, outside
		// the try block.
		messages = ResourceBundle.getBundle("languages", currentLocale);
		
		// Shell creation
		shell = new Shell(mainShell, SWT.APPLICATION_MODAL);
		// The shell was created APPLICATION_MODAL, so other windows of the application get no
		// input while it is open.
		shell.setSize(width, height);
		// Three columns of unequal width; every row must fill three cells, which is why empty
		// labels are added below as spacers.
		shell.setLayout(new GridLayout(3, false));
		
		// Title of the window
		Label shellTitle = new Label(shell, SWT.NONE);
		shellTitle.setAlignment(SWT.CENTER);
		shellTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		shellTitle.setText(messages.getString("addTitle"));
		
		// Label to display a potential error when the "OK" button is pressed
		Label lblError = new Label(shell, SWT.NONE);
		lblError.setAlignment(SWT.CENTER);
		lblError.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		GridData gd_lblError = new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1);
		// Reserves 56 pixels of height so a message of several lines fits when it becomes visible.
		gd_lblError.heightHint = 56;
		lblError.setLayoutData(gd_lblError);
		
		// New line with the consumer name
		Label lblName = new Label(shell, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblName.setText(messages.getString("name"));
		
		// If an input is given by the user after an error was displayed, clear the error and update the window
		tName = new Text(shell, SWT.BORDER);
		GridData gdTName = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTName.widthHint = 280;
		tName.setLayoutData(gdTName);
		// Fires on any key press, including keys that change nothing, so any earlier error
		// disappears as soon as the user types.
		tName.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				lblError.setText("");
				lblError.setVisible(false);
				shell.layout();
		    }
		});
		
		// New line with the consumer file issuer
		Label lblIssuer = new Label(shell, SWT.NONE);
		lblIssuer.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIssuer.setText(messages.getString("fileIssuer"));
		
		// If an input is given by the user after an error was displayed, clear the error and update the window
		Combo comboIssuer = new Combo(shell, SWT.READ_ONLY);
		GridData gd_comboIssuer = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_comboIssuer.widthHint = 275;
		comboIssuer.setLayoutData(gd_comboIssuer);
		// The last entry comes from the bundle, so its text depends on the language; no case label
		// in the OK handler matches it, so it takes the default branch.
		String[] issuers = {"Creos", "Electris", "Enovos", "LEO", "Nordenergie", "Steinenergy", "Sudstroum", "SUDenegie", "Ville de Diekirch", "Ville d'Ettelbruck", messages.getString("formatILR")};
		// READ_ONLY means getText() is either empty, when nothing is picked, or exactly one of
		// these items, which the switch on OK relies on.
		comboIssuer.setItems(issuers);
		comboIssuer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				lblError.setText("");
				lblError.setVisible(false);
				shell.layout();
			}
		});
		
		// New line with the file to load to create the consumer
		final Label lblFile = new Label(shell, SWT.NONE);
		lblFile.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFile.setText(messages.getString("loadCurveFile"));
			
		tFile = new Text(shell, SWT.BORDER);
		// Disabled, so the path can only be set through the file dialog below.
		tFile.setEnabled(false);
		GridData gdTFile = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTFile.widthHint = 181;
		tFile.setLayoutData(gdTFile);
		
		// When the button to find the file on the computer is pressed, update the user preferences with the current folder
		Button btnOpenDialog = new Button(shell, SWT.NONE);
		btnOpenDialog.setText("...");
		// Local class; it reaches lblError, shell, tFile and prefs through the enclosing
		// constructor and instance.
		class SelectFile implements SelectionListener {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblError.setText("");
				lblError.setVisible(false);
				shell.layout();
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
			    fd.setText("Open");
			    // Starts browsing in the folder stored after the last successful pick.
			    fd.setFilterPath(prefs.get(LAST_USED_FOLDER, ""));
			    // One filter entry with two patterns joined by a semicolon, so CSV and XLSX files
			    // are listed together.
			    String[] filterExt = { "*.csv;*.xlsx"};
			    fd.setFilterExtensions(filterExt);
			    // open() returns null when the dialog is cancelled; the path field and the stored
			    // folder then stay unchanged.
			    String selected = fd.open();
			    if(selected != null) {
				    tFile.setText(selected);
				    String selectedFileName = fd.getFileName();
				    // Folder is the full path minus the file name and one separator character:
				    // "/home/u/load.csv" (16 chars) minus "load.csv" (8) plus 1 leaves 7 chars,
				    // "/home/u".
				    String lastUsedFolder =
				        selected.substring(0, selected.length() - (selectedFileName.length() + 1));
				    prefs.put(LAST_USED_FOLDER, lastUsedFolder);
			    }
			}

			/**
			 * Default selection (for example Enter on the button) is ignored; only a normal
			 * selection opens the dialog.
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
		}
		btnOpenDialog.addSelectionListener(new SelectFile());
		
		// Empty lines
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		// New line with Cancel and OK buttons
		// Close the window when Cancel is hit
		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnCancel.setText(messages.getString("cancel"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Dispose frees the widgets, so this instance cannot be shown again afterwards;
				// open() on a disposed shell throws an SWTException.
				shell.setVisible(false);
				shell.dispose();
			}
		});
		
		// OK button
		// Check the consistency of the inputs (name, file issuer and file selection) and call the correct method from the Import class to read and save the consumer curve data
		Button btnValidate = new Button(shell, SWT.NONE);
		btnValidate.setText(messages.getString("ok"));
		btnValidate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checks run in order (blank name, duplicate name, no issuer, no file), and
				// each failure only shows its message and returns control to the user.
				try {
					if (tName.getText().trim().isEmpty()) {
						lblError.setText(messages.getString("errorAddConsumerEmptyName"));
						lblError.setVisible(true);
						shell.layout();
					} else {
						Boolean consumerExists = false;
						// Linear scan that stops at the first match; the trimmed input is compared
						// exactly and case-sensitively, so " Alpha " matches an existing "Alpha"
						// but "alpha" does not.
						itConsumers = consumers.iterator();
						while (itConsumers.hasNext() && consumerExists == false) {
							Consumer currentConsumer = itConsumers.next();
							if (currentConsumer.getName().equals(tName.getText().trim())) {
								consumerExists = true;
							}
						}
						if (consumerExists) {
							lblError.setText(messages.getString("errorAddConsumerDuplicateName"));
							lblError.setVisible(true);
							shell.layout();
						} else {
							// Because the combo is read-only, empty text here means no issuer was
							// picked.
							if (comboIssuer.getText().isEmpty()) {
								lblError.setText(messages.getString("errorAddConsumerIssuerNotSelected"));
								lblError.setVisible(true);
								shell.layout();
							} else {
								if (tFile.getText().isEmpty()) {
									lblError.setText(messages.getString("errorAddConsumerFileNotSelected"));
									lblError.setVisible(true);
									shell.layout();
								} else {
									Boolean error = false;
									// The transaction opens before the import, and
									// closeTransaction below receives the failure flag whichever
									// branch runs.
									DatabaseConnection.startTransaction();
									String name = tName.getText().trim();
									// Chooses the reader from the displayed issuer text, and
									// several issuers share one reader. Every branch handles
									// failures the same way: it sets the message, hides the
									// progress bar and sets error.
									switch(comboIssuer.getText()) {
									case "Ville d'Ettelbruck":
										try {
											newConsumer = Import.readConsumerCreos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											// A duplicate point-of-delivery exception gets its own
											// message; any other exception is reported as a
											// file-format error.
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "Enovos":
										try {
											newConsumer = Import.readConsumerEnovos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "Creos":
										try {
											newConsumer = Import.readConsumerCreos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "Electris":
										try {
											newConsumer = Import.readConsumerElectris(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "SUDenegie":
										try {
											newConsumer = Import.readConsumerCreos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "Sudstroum":
										try {
											newConsumer = Import.readConsumerSudstroum(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "Ville de Diekirch":
										try {
											newConsumer = Import.readConsumerCreos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "LEO":
										try {
											newConsumer = Import.readConsumerEnovos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "Nordenergie":
										try {
											newConsumer = Import.readConsumerEnovos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									case "Steinenergy":
										try {
											newConsumer = Import.readConsumerEnovos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									default:
										try {
											newConsumer = Import.readConsumerCreos(name, tFile.getText(), progressBar);
										} catch (Exception exception) {
											if (exception instanceof Import.DuplicatePODException) {
												lblError.setText(messages.getString("errorAddConsumerDuplicatePOD"));
											} else {
												lblError.setText(messages.getString("errorAddConsumerFileFormat"));
											}
											lblError.setVisible(true);
											progressBar.setVisible(false);
											shell.layout();
											error = true;
										}
										break;
									}
									// Runs after both success and failure, so the transaction
									// started above is always closed before the UI is updated.
									DatabaseConnection.closeTransaction(error);
									// When the consumer needs to be created
									if (error == false) {
										// Add the consumer to the list and update the overview tree accordingly
										consumers.add(newConsumer);
										// Inserting at index equal to the current item count puts
										// the consumer last among the top-level tree items.
										TreeItem treeConsumerItem0 = new TreeItem(treeConsumers, SWT.NONE, treeConsumers.getItems().length);
										treeConsumerItem0.setText(newConsumer.getName());
										TreeItem treeConsumerItem01 = new TreeItem(treeConsumerItem0, SWT.NONE);
										// Child rows show start date, end date, priority,
										// percentage and prorata, each as the localized label
										// followed by ": ".
										treeConsumerItem01.setText(messages.getString("startDate") + ": " + dateFormat.format(newConsumer.getStartDate()));
										TreeItem treeConsumerItem02 = new TreeItem(treeConsumerItem0, SWT.NONE);
										treeConsumerItem02.setText(messages.getString("endDate") + ": " + dateFormat.format(newConsumer.getEndDate()));
										TreeItem treeConsumerItem03 = new TreeItem(treeConsumerItem0, SWT.NONE);
										// A priority of 0 is shown blank and any other value as
										// its number, so 0 gives "label: " and 2 gives "label: 2";
										// the percentage row follows the same rule.
										treeConsumerItem03.setText(messages.getString("priority") + ": " + (newConsumer.getPriority() == 0 ? "" : newConsumer.getPriority()));
										TreeItem treeConsumerItem04 = new TreeItem(treeConsumerItem0, SWT.NONE);
										treeConsumerItem04.setText(messages.getString("percentage") + ": " + (newConsumer.getPercentage() == 0 ? "" : newConsumer.getPercentage()));
										TreeItem treeConsumerItem05 = new TreeItem(treeConsumerItem0, SWT.NONE);
										// Prorata 0 shows the localized "disabled" text and any
										// other value shows "enabled".
										treeConsumerItem05.setText(messages.getString("prorata") + ": " + (newConsumer.getProrata() == 0 ? messages.getString("disabled") : messages.getString("enabled")));
										// On every successful add, stored computation state is
										// cleared first; the new pod number is then registered and
										// the static refresh calls on the main window class redraw
										// its dates, tables and chart.
										DatabaseConnection.deleteComputation();
										EnergeticCommunitiesSimulator.addConsumerOrProducer(newConsumer.getPodNumber());
										EnergeticCommunitiesSimulator.updateDates();
										EnergeticCommunitiesSimulator.updateTables();
										EnergeticCommunitiesSimulator.updateChart();
										shell.setVisible(false);
										shell.dispose();
										mainShell.open();
										mainShell.layout();
										// The button states are queried after the computation was
										// deleted above, so they reflect the database as it is
										// after this add.
										btnCompute.setEnabled(DatabaseConnection.computationCanBePerformed());
										btnKeyConfiguration.setEnabled(DatabaseConnection.consumerAndProducerDefined());
										btnExportResults.setEnabled(DatabaseConnection.computationHasBeenPerformed());
									}
								}
							}
						}
					}
				} catch (Exception err) {
				}
			}
		});
		
		// Empty line
		new Label(shell, SWT.NONE);
		// Final row of three cells: empty, a 25-pixel-wide label, then empty, completing the grid
		// below the buttons.
		Label lblNewLabel = new Label(shell, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel.widthHint = 25;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		new Label(shell, SWT.NONE);
		
		// Resize the window.
		shell.pack();
	}
	
	/**
	 * Only makes the shell visible and returns at once; no event loop runs here, so the caller's
	 * loop must dispatch events.
	 */
	public void open() {
		shell.open();
	}
	
	/**
	 * Only hides the shell; unlike Cancel it does not dispose it, so open() can show the same
	 * dialog again.
	 */
	public void close() {
		shell.setVisible(false);
	}
}
