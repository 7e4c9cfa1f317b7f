/*
 * Builds a modal dialog that collects a producer name, a file issuer and a load-curve file, checks
 * them, and imports the file into the database inside a transaction. The constructor reads the
 * language from a JSON config file, loads the matching message bundle, and lays out the widgets in
 * a three-column grid. The OK handler does the checks and the import, then updates the caller's
 * producer list, tree, buttons and main window in place. The static fields are reassigned by every
 * new instance, so they hold whatever the latest dialog set. Callers construct the dialog and then
 * call open().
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

import persistance.Producer;

public class AddProducer {

	/**
	 * The path is relative, so it resolves against the process working directory; if the file is
	 * absent, the defaults set in the constructor stay in force.
	 */
	private static final String configFile = "config.ini";               // fichier de configuration
	
	private static Locale currentLocale;										// langue
	private static ResourceBundle messages;										// messages

	private Shell shell;														// fenêtre
	private static int width = 700;												// largeur de la fenêtre
	private static int height = 250;											// hauteur de la fenêtre
      
	private Text tName;
	private Text tFile;
	
	/**
	 * Reassigned on every OK click and used only inside that click's duplicate-name scan.
	 */
	private static Iterator<Producer> itProducers;
	
	private static DateFormat dateFormat;			// formatage des dates 
	
	/**
	 * Holds the result of the latest successful import; the tree, the energy update and the date
	 * refresh all read it after the transaction closes.
	 */
	private static Producer newProducer;
	
	/* répertoire de sauvegarde des préférences */
	private Preferences prefs = Preferences.userRoot().node(this.getClass().getName());        
	/* clé de sauvegarde pour le sélecteur de fichier */
	private static String LAST_USED_FOLDER = "";
	
	/**
	 * Constructeur du panneau d'ajout d'un producteur
	 */
	@SuppressWarnings("unused")
	public AddProducer( 
			  Shell mainShell, 
			  ArrayList<Producer> producers,
			  Tree treeProducers,
			  Button btnCompute,
			  Button btnKeyConfiguration,
			  Button btnExportResults,
			  ProgressBar progressBar) {
		
		/*
		 *  Initialisation à partir du fichier de configuration
		 */
		
		String language = "en";
		// format par défaut si le fichier de configuration est illisible
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		// Any failure while opening, parsing or casting lands in the catch below, leaving language
		// at "en" and the default date format.
		try (FileReader reader = new FileReader(configFile)) {
	        JSONParser jsonParser = new JSONParser();
	        JSONObject configObject = (JSONObject) jsonParser.parse(reader);
            // When the key is absent, the existing "en" is kept; a non-string value throws
            // ClassCastException, which the catch absorbs, so "en" is kept too.
            language = (String) configObject.getOrDefault("language", language);
            // en ou autre
            if (language.equals("en")) // anglais
            	dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            else
            	dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		} catch (Exception e)
		{
		}

		// gestion de la langue
		currentLocale = new Locale(language, "");
		// This is outside the try, so a MissingResourceException for a bundle named "languages"
		// propagates out of the constructor.
		messages = ResourceBundle.getBundle("languages", currentLocale);	
		
		// fenêtre
		shell = new Shell(mainShell, SWT.APPLICATION_MODAL);
		shell.setSize(width, height);
		shell.setText(messages.getString("addProducer"));
		// Every row below must fill three cells: label plus a field spanning two, or label, field
		// and button.
		shell.setLayout(new GridLayout(3, false));
		
		// affichage du titre
		Label shellTitle = new Label(shell, SWT.NONE);
		shellTitle.setAlignment(SWT.CENTER);
		shellTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		shellTitle.setText(messages.getString("addTitle"));
		
		// affichage du message d'erreur
		Label lblError = new Label(shell, SWT.NONE);
		lblError.setAlignment(SWT.CENTER);
		lblError.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		GridData gd_lblError = new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1);
		// The 56-pixel height hint reserves room for the error text, so showing or hiding a
		// message does not shift the rows below.
		gd_lblError.heightHint = 56;
		lblError.setLayoutData(gd_lblError);

		// nom
		Label lblName = new Label(shell, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblName.setText(messages.getString("name"));
		
		tName = new Text(shell, SWT.BORDER);
		GridData gdTName = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTName.widthHint = 280;
		tName.setLayoutData(gdTName);
		// Any key press clears a previous error, so a stale message never stays beside edited
		// input.
		tName.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				lblError.setText("");
				lblError.setVisible(false);
				shell.layout();
			}
		});
		
		// gestionnaire
		Label lblIssuer = new Label(shell, SWT.NONE);
		lblIssuer.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIssuer.setText(messages.getString("fileIssuer"));
		
		// READ_ONLY means getText returns either an empty string, when nothing is picked, or one
		// item exactly; the switch in the OK handler relies on that exact match.
		final Combo comboIssuer = new Combo(shell, SWT.READ_ONLY);
		GridData gd_comboIssuer = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_comboIssuer.widthHint = 275;
		comboIssuer.setLayoutData(gd_comboIssuer);
		
		// The last entry comes from the bundle, so it matches no case label in the OK handler and
		// reaches its default branch.
		String[] issuers = {"Creos", "Electris", "Enovos", "LEO", "Nordenergie", "Steinenergy", "Sudstroum", "SUDenergie", "Ville de Diekirch", "Ville d'Ettelbruck", messages.getString("formatILR")};
		comboIssuer.setItems(issuers);
		comboIssuer.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent event) {
					lblError.setText("");
					lblError.setVisible(false);
					shell.layout();
			  }
		});
	
		
		// fichier à importer
		Label lblFile = new Label(shell, SWT.NONE);
		lblFile.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFile.setText(messages.getString("loadCurveFile"));
		
		tFile = new Text(shell, SWT.BORDER);
		// Disabled, so the path can only come from the file dialog below.
		tFile.setEnabled(false);
		GridData gdTFile = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTFile.widthHint = 181;
		tFile.setLayoutData(gdTFile);
		
		final Button btnOpenDialog = new Button(shell, SWT.NONE);
		btnOpenDialog.setText("...");
		// Only widgetSelected acts; a default selection on the button does nothing.
		class SelectFile implements SelectionListener {
			public void widgetDefaultSelected(SelectionEvent event) { 	     
		    }
		    public void widgetSelected(SelectionEvent e) {
		    	lblError.setText("");
				lblError.setVisible(false);
				shell.layout();
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open");
				fd.setFilterPath(prefs.get(LAST_USED_FOLDER, ""));
				// A single filter entry joins both patterns, so CSV and XLSX files appear together
				// in one listing.
				String[] filterExt = { "*.csv;*.xlsx" };            
				fd.setFilterExtensions(filterExt);    
		    	
		    	// open returns null when the user cancels, and then the field and stored folder
		    	// are left unchanged.
		    	String selected = fd.open();
				if (selected != null) {
					tFile.setText(selected);
					String selectedFileName = fd.getFileName();            
					// Removes the file name and its separator: for "/home/u/data/curve.csv" (22
					// chars) and name "curve.csv" (9), 22 - 10 = 12 gives "/home/u/data".
					String lastUsedFolder = selected.substring(0, selected.length() - (selectedFileName.length() + 1));
					// Stored in the user preferences node named after this class, so the next
					// dialog starts in the same folder.
					prefs.put(LAST_USED_FOLDER, lastUsedFolder);
					
				}
		    }
	    }
	     
	    btnOpenDialog.addSelectionListener(new SelectFile());

	    /*
		 * Ligne vide
		 */
		new Label(shell, SWT.NONE);
		// These four fillers complete an empty row and take the first cell of the next, so Cancel
		// and OK fall into columns two and three.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		// bouton Annuler
		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnCancel.setText(messages.getString("cancel"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No transaction has been started at this point, so closing needs no database
				// work.
				shell.setVisible(false);
				shell.dispose();
			}
		});

		// bouton OK
		Button btnValidate = new Button(shell, SWT.NONE);
		btnValidate.setText(messages.getString("ok"));
		btnValidate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The outer catch absorbs any exception thrown in the handler, including the tree
				// and refresh steps.
				try {
					// Checks run in this order: empty name, duplicate name, issuer, file. The
					// first failure shows its message and returns before any transaction starts.
					// The checks and the import use the trimmed name.
					if (tName.getText().trim().isEmpty())
					{
						lblError.setText(messages.getString("errorAddProducerEmptyName"));
						lblError.setVisible(true);
						shell.layout();
						return;
					}
					Boolean producerExists = false;
					itProducers = producers.iterator();
					// The loop stops at the first match; the comparison is exact and
					// case-sensitive on the trimmed text, so " Solar " clashes with "Solar" but
					// "solar" does not.
					while ((itProducers.hasNext()) && (! producerExists)) {
						Producer currentProducer = itProducers.next();
						if (currentProducer.getName().equals(tName.getText().trim()))
							producerExists = true;
					}
					if (producerExists)
					{
						lblError.setText(messages.getString("errorAddProducerDuplicateName"));
						lblError.setVisible(true);
						shell.layout();
						return;
					}
					if (comboIssuer.getText().isEmpty()) {
						lblError.setText(messages.getString("errorAddProducerIssuerNotSelected")); 
						lblError.setVisible(true);
						shell.layout();
						return;
					}
					if (tFile.getText().isEmpty()) {
						lblError.setText(messages.getString("errorAddConsumerFileNotSelected")); 
						lblError.setVisible(true);
						shell.layout();
						return;
					}
					// Decides below whether the transaction is kept or cancelled and whether the
					// handler stops before touching the caller's data.
					Boolean error = false;
	                // lecture et importation du fichier
					
					// commencer une transaction afin de l'annuler en cas d'erreur
					DatabaseConnection.startTransaction();
					// The trimmed name is the one stored; any surrounding spaces in the field are
					// dropped.
					String name = tName.getText().trim();
					// Each case calls one of the Import reader methods; several labels share the
					// same reader, and any text without a label, such as the localized ILR entry,
					// reaches default.
					switch (comboIssuer.getText())
					{
						case "Creos" :
							try {
								newProducer = Import.readProducerCreos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								// A duplicate point-of-delivery gets its own message, and every
								// other failure shows the generic file-format message; the
								// progress bar is hidden in both cases.
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "Electris" : 
							try {
								newProducer = Import.readProducerElectris(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "Enovos" : 
							try {
								newProducer = Import.readProducerEnovos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "LEO" : 
							try {
								newProducer = Import.readProducerEnovos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "Nordenergie" : 
							try {
								newProducer = Import.readProducerEnovos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "Steinenergy" : 
							try {
								newProducer = Import.readProducerEnovos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "Sudstroum" : 
							try {
								newProducer = Import.readProducerSudstroum(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "SUDenergie" : 
							try {
								newProducer = Import.readProducerCreos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "Ville d'Ettelbruck" :
							try {
								newProducer = Import.readProducerCreos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						case "Ville de Diekirch" :
							try {
								newProducer = Import.readProducerCreos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
						default :  // autres formats, dont le format ILR
							try {
								newProducer = Import.readProducerCreos(name, tFile.getText(), progressBar);
							} catch (Exception exception) {
								if (exception instanceof Import.DuplicatePODException)
									lblError.setText(messages.getString("errorAddProducerDuplicatePOD"));
								else
									lblError.setText(messages.getString("errorAddProducerFileFormat"));
								lblError.setVisible(true);
								progressBar.setVisible(false);
								shell.layout();
								error = true;
							}	
							break;
					}
					// Gets the error flag so the transaction opened above can be cancelled when
					// the import failed and kept otherwise.
					DatabaseConnection.closeTransaction(error);
					// On failure the dialog stays open with its message, and the list, tree and
					// buttons are left untouched.
					if (error)
						return;
					
					// Ajouter le producteur dans la structure de données
					
					producers.add(newProducer);

					// Afficher et actualiser le producteur dans l'arbre
					TreeItem treeProducerItem0 = new TreeItem(treeProducers, SWT.NONE);
			        // One tree node per producer, with three child rows for start date, end date
			        // and priority.
			        treeProducerItem0.setText(newProducer.getName());
			        TreeItem treeProducerItem01 = new TreeItem(treeProducerItem0, SWT.NONE);
			        treeProducerItem01.setText(messages.getString("startDate") + ": " + dateFormat.format(newProducer.getStartDate()));
			        TreeItem treeProducerItem02 = new TreeItem(treeProducerItem0, SWT.NONE);
			        treeProducerItem02.setText(messages.getString("endDate") + ": " + dateFormat.format(newProducer.getEndDate()));
			        TreeItem treeProducerItem03 = new TreeItem(treeProducerItem0, SWT.NONE);
			        // A priority of 0 is shown as an empty value rather than the number.
			        treeProducerItem03.setText(messages.getString("priority") + ": " + (newProducer.getPriority() == 0?"":newProducer.getPriority()));  
					
					// eliminer le calcul s'il y en a
					DatabaseConnection.deleteComputation();
					
					// mettre à jour l'énergie totale
					EnergeticCommunitiesSimulator.addConsumerOrProducer(newProducer.getPodNumber());
					
					// mettre à jour les dates maximales
					EnergeticCommunitiesSimulator.updateDates();
					
					// Actualiser les tables
					EnergeticCommunitiesSimulator.updateTables();
					
					// Actualiser le graphe
					EnergeticCommunitiesSimulator.updateChart();
					
					// ouverture de la fenêtre principale
					mainShell.open();
					// Lays out the main window again after its tables and chart were refreshed
					// above.
					mainShell.layout();

					// Actualiser front-end
					btnCompute.setEnabled(DatabaseConnection.computationCanBePerformed());
					// Each button's state is read back from the database after the import and
					// after any earlier computation was removed.
					btnKeyConfiguration.setEnabled(DatabaseConnection.consumerAndProducerDefined());
					btnExportResults.setEnabled(DatabaseConnection.computationHasBeenPerformed());
					
					// fermeture de la fenêtre
					shell.setVisible(false);
					// Disposing frees the widgets; this instance cannot be opened again after a
					// successful add.
					shell.dispose();
					
				} catch (Exception exception) {
					// The handler ends silently here; the dialog stays open and no message is
					// shown.
					return;
				}
			}
		});

		// Ligne vide
		new Label(shell, SWT.NONE);
		
		// Espacement latéral
		Label lblNewLabel = new Label(shell, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A fixed 25-pixel width gives the empty cell some side spacing in the last row.
		gd_lblNewLabel.widthHint = 25;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		
		// Ligne vide
		new Label(shell, SWT.NONE);

		// pack recomputes the size from the layout's preferred sizes, replacing the width and
		// height set when the shell was created.
		shell.pack();
	}

	/**
	 * Ouverture du panneau
	 */
	public void open() {
		// The shell was created APPLICATION_MODAL, so other windows of the application are blocked
		// while it is open.
		shell.open();
	}

	/**
	 * Fermeture du panneau
	 */
	public void close() {
		// Only hides the shell without disposing it, so open can show it again with the field
		// values it still holds.
		shell.setVisible(false);
	}
}
