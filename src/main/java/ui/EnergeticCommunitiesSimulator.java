package ui;

import computation.ComputeSharing;

import db.DatabaseConnection;

import exportation.Export;

import java.io.FileReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import persistance.Consumer;
import persistance.Producer;

/**
 * The main window of the program: the consumers and producers of the community, the period, the
 * computation of the sharing, the report tables and the chart of the results.
 */
public class EnergeticCommunitiesSimulator {

	final private static String configFile = "config.ini";
	private static Locale currentLocale;
	private static ResourceBundle messages;
	protected static DateFormat dateFormat;
	private static DecimalFormat format;

	static Shell shell;
	static ArrayList<Consumer> consumers;
	static ArrayList<Producer> producers;
	static Tree treeConsumers;
	static Tree treeProducers;
	static Button btnRemove;
	static Button btnRemoveAll;
	static Button btnCompute;
	static Button btnKeyConfiguration;
	static Button btnExportResults;
	static ProgressBar progressBar;
	static DateTime dateStart;
	static DateTime dateEnd;
	static Table tableConsumers;
	static Table tableProducers;
	static Canvas chart;
	static Composite chartLines;

	/** Selection state of the lines of the chart, by POD number */
	static Map<String, Boolean> showLinesTotalEnergy;
	static Map<String, Boolean> showLinesCommunityEnergy;
	static Map<String, Boolean> showLinesNetworkEnergy;

	/** One curve of the chart: its colour, its line style and its values per hour */
	private record Curve(Color color, int lineStyle, double[] values) {}
	private static ArrayList<Curve> curves = new ArrayList<Curve>();
	private static java.util.Date[] chartDates;
	private static int chartMaximum;

	/**
	 * Starts the program: connects to the database, opens the main window and closes the
	 * database when the window is closed.
	 * @param args not used
	 */
	public static void main(String[] args) {
		Display display = new Display();
		DatabaseConnection.connect();
		new EnergeticCommunitiesSimulator(display);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		DatabaseConnection.close();
	}

	/**
	 * Builds the main window with the consumers and producers stored in the database.
	 * @param display the display of the program
	 */
	public EnergeticCommunitiesSimulator(Display display) {

		// Get the language from the configuration file, "en" when it can't be read
		String language = "en";
		try (FileReader reader = new FileReader(configFile)) {
			JSONParser jsonParser = new JSONParser();
			JSONObject configObject = (JSONObject) jsonParser.parse(reader);
			language = (String) configObject.getOrDefault("language", language);
		} catch (Exception e) {
		}
		currentLocale = new Locale(language, "");
		messages = ResourceBundle.getBundle("languages", currentLocale);
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");

		// Same number format as the CSV export
		format = new DecimalFormat("###,##0.00");
		DecimalFormatSymbols s = format.getDecimalFormatSymbols();
		s.setGroupingSeparator(' ');
		s.setDecimalSeparator(',');
		format.setDecimalFormatSymbols(s);

		// Shell creation
		shell = new Shell(display);
		shell.setText(messages.getString("title"));
		shell.setSize(1200, 800);
		shell.setLayout(new GridLayout(2, false));

		// Left part: the members of the community
		Composite members = new Composite(shell, SWT.NONE);
		members.setLayout(new GridLayout(2, true));
		GridData gdMembers = new GridData(SWT.FILL, SWT.FILL, false, true);
		gdMembers.widthHint = 320;
		members.setLayoutData(gdMembers);

		Label lblConsumers = new Label(members, SWT.NONE);
		lblConsumers.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblConsumers.setText(messages.getString("consumers"));
		treeConsumers = new Tree(members, SWT.BORDER | SWT.SINGLE);
		treeConsumers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		Label lblProducers = new Label(members, SWT.NONE);
		lblProducers.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblProducers.setText(messages.getString("producers"));
		treeProducers = new Tree(members, SWT.BORDER | SWT.SINGLE);
		treeProducers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// One member is selected at a time, in either tree: the tree the user turns to clears the other
		for (int eventType : new int[] { SWT.Selection, SWT.FocusIn, SWT.MouseDown }) {
			treeConsumers.addListener(eventType, event -> treeProducers.deselectAll());
			treeProducers.addListener(eventType, event -> treeConsumers.deselectAll());
		}

		Button btnAddConsumer = new Button(members, SWT.NONE);
		btnAddConsumer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnAddConsumer.setText(messages.getString("addConsumer"));
		btnAddConsumer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new AddConsumer(shell, consumers, treeConsumers, btnCompute, btnKeyConfiguration, btnExportResults, progressBar).open();
			}
		});

		Button btnAddProducer = new Button(members, SWT.NONE);
		btnAddProducer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnAddProducer.setText(messages.getString("addProducer"));
		btnAddProducer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new AddProducer(shell, producers, treeProducers, btnCompute, btnKeyConfiguration, btnExportResults, progressBar).open();
			}
		});

		btnRemove = new Button(members, SWT.NONE);
		btnRemove.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnRemove.setText(messages.getString("remove"));
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedMember();
			}
		});

		btnRemoveAll = new Button(members, SWT.NONE);
		btnRemoveAll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnRemoveAll.setText(messages.getString("removeAll"));
		btnRemoveAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAllMembers();
			}
		});

		// Right part: the period, the actions and the results
		Composite results = new Composite(shell, SWT.NONE);
		results.setLayout(new GridLayout(7, false));
		results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(results, SWT.NONE).setText(messages.getString("from"));
		dateStart = new DateTime(results, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		new Label(results, SWT.NONE).setText(messages.getString("to"));
		dateEnd = new DateTime(results, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		// When the user changes the period, tables and chart follow
		dateStart.addListener(SWT.Selection, event -> { updateTables(); updateChart(); });
		dateEnd.addListener(SWT.Selection, event -> { updateTables(); updateChart(); });

		btnCompute = new Button(results, SWT.NONE);
		btnCompute.setText(messages.getString("compute"));
		btnCompute.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ComputeSharing.compute(getStartDate(), getEndDate(), progressBar);
				updateButtons();
			}
		});

		btnKeyConfiguration = new Button(results, SWT.NONE);
		btnKeyConfiguration.setText(messages.getString("keyConfiguration"));
		btnKeyConfiguration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new KeyConfiguration(shell, consumers, producers, treeConsumers, treeProducers, btnCompute, btnKeyConfiguration, btnExportResults).open();
			}
		});

		btnExportResults = new Button(results, SWT.NONE);
		btnExportResults.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		btnExportResults.setText(messages.getString("exportResults"));
		btnExportResults.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.SAVE);
				fd.setFilterExtensions(new String[] { "*.csv" });
				fd.setOverwrite(true);
				String filename = fd.open();
				if (filename != null) {
					if (!filename.toLowerCase().endsWith(".csv")) {
						filename += ".csv";
					}
					Export.exportAsCSV(shell, getStartDate(), getEndDate(), filename);
				}
			}
		});

		TabFolder tabFolder = new TabFolder(results, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));

		// Report view: a table of the consumers and a table of the producers
		TabItem tabReport = new TabItem(tabFolder, SWT.NONE);
		tabReport.setText(messages.getString("report"));
		Composite report = new Composite(tabFolder, SWT.NONE);
		report.setLayout(new GridLayout(1, false));
		tabReport.setControl(report);
		new Label(report, SWT.NONE).setText(messages.getString("consumers"));
		tableConsumers = createTable(report, "PODNumber", "name", "priority", "percentage", "prorata", "TotalEnergy", "EnergyFromCommunity", "EnergyFromNetwork");
		new Label(report, SWT.NONE).setText(messages.getString("producers"));
		tableProducers = createTable(report, "PODNumber", "name", "priority", "TotalEnergy", "EnergyToCommunity", "EnergyToNetwork");

		// Chart view: the curves, and beside them the lines to show
		TabItem tabChart = new TabItem(tabFolder, SWT.NONE);
		tabChart.setText(messages.getString("chart"));
		Composite chartView = new Composite(tabFolder, SWT.NONE);
		chartView.setLayout(new GridLayout(2, false));
		tabChart.setControl(chartView);
		chart = new Canvas(chartView, SWT.BORDER | SWT.DOUBLE_BUFFERED);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chart.addPaintListener(event -> drawChart(event.gc, chart.getClientArea()));
		ScrolledComposite scrolledLines = new ScrolledComposite(chartView, SWT.V_SCROLL | SWT.BORDER);
		scrolledLines.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		chartLines = new Composite(scrolledLines, SWT.NONE);
		chartLines.setLayout(new GridLayout(4, false));
		scrolledLines.setContent(chartLines);
		scrolledLines.setExpandHorizontal(true);
		scrolledLines.setExpandVertical(true);

		progressBar = new ProgressBar(shell, SWT.SMOOTH);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		progressBar.setVisible(false);

		// The members already stored
		showLinesTotalEnergy = new HashMap<String, Boolean>();
		showLinesCommunityEnergy = new HashMap<String, Boolean>();
		showLinesNetworkEnergy = new HashMap<String, Boolean>();
		consumers = DatabaseConnection.getAllConsumers();
		producers = DatabaseConnection.getAllProducers();
		for (Consumer consumer : consumers) {
			TreeItem item = new TreeItem(treeConsumers, SWT.NONE);
			item.setText(consumer.getName());
			new TreeItem(item, SWT.NONE).setText(messages.getString("startDate") + ": " + dateFormat.format(consumer.getStartDate()));
			new TreeItem(item, SWT.NONE).setText(messages.getString("endDate") + ": " + dateFormat.format(consumer.getEndDate()));
			new TreeItem(item, SWT.NONE);
			new TreeItem(item, SWT.NONE);
			new TreeItem(item, SWT.NONE);
			setKeyItems(item, consumer);
			addConsumerOrProducer(consumer.getPodNumber());
		}
		for (Producer producer : producers) {
			TreeItem item = new TreeItem(treeProducers, SWT.NONE);
			item.setText(producer.getName());
			new TreeItem(item, SWT.NONE).setText(messages.getString("startDate") + ": " + dateFormat.format(producer.getStartDate()));
			new TreeItem(item, SWT.NONE).setText(messages.getString("endDate") + ": " + dateFormat.format(producer.getEndDate()));
			new TreeItem(item, SWT.NONE);
			setKeyItems(item, producer);
			addConsumerOrProducer(producer.getPodNumber());
		}

		updateAll();
	}

	/**
	 * Creates a report table with the given column headers
	 * @param parent the report view
	 * @param headers the bundle keys of the headers
	 * @return the table
	 */
	private static Table createTable(Composite parent, String... headers) {
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (String header : headers) {
			new TableColumn(table, SWT.NONE).setText(messages.getString(header));
		}
		return table;
	}

	/**
	 * Writes the sharing keys of a consumer in the child items of its tree item
	 * @param item the tree item of the consumer
	 * @param consumer the consumer
	 */
	static void setKeyItems(TreeItem item, Consumer consumer) {
		// A priority or percentage of 0 is shown as blank, and a prorata of 0 as disabled, as AddConsumer does.
		item.getItem(2).setText(messages.getString("priority") + ": " + (consumer.getPriority() == 0 ? "" : consumer.getPriority()));
		item.getItem(3).setText(messages.getString("percentage") + ": " + (consumer.getPercentage() == 0 ? "" : consumer.getPercentage()));
		item.getItem(4).setText(messages.getString("prorata") + ": " + (consumer.getProrata() == 0 ? messages.getString("disabled") : messages.getString("enabled")));
	}

	/**
	 * Writes the priority of a producer in the child item of its tree item
	 * @param item the tree item of the producer
	 * @param producer the producer
	 */
	static void setKeyItems(TreeItem item, Producer producer) {
		item.getItem(2).setText(messages.getString("priority") + ": " + (producer.getPriority() == 0 ? "" : producer.getPriority()));
	}

	/**
	 * Enables the buttons according to the state of the database
	 */
	static void updateButtons() {
		btnCompute.setEnabled(DatabaseConnection.computationCanBePerformed());
		btnKeyConfiguration.setEnabled(DatabaseConnection.consumerAndProducerDefined());
		btnExportResults.setEnabled(DatabaseConnection.computationHasBeenPerformed());
	}

	/**
	 * Removes the member selected in one of the trees from the database and from the window
	 */
	private static void removeSelectedMember() {
		Tree tree = treeConsumers.getSelectionCount() > 0 ? treeConsumers : treeProducers;
		if (tree.getSelectionCount() == 0) {
			return;
		}
		TreeItem item = tree.getSelection()[0];
		if (item.getParentItem() != null) {
			item = item.getParentItem();
		}
		String podNumber;
		if (tree == treeConsumers) {
			podNumber = DatabaseConnection.getConsumerPodNumber(item.getText());
			DatabaseConnection.removeConsumer(podNumber);
			consumers.removeIf(consumer -> consumer.getPodNumber().equals(podNumber));
		} else {
			podNumber = DatabaseConnection.getProducerPodNumber(item.getText());
			DatabaseConnection.removeProducer(podNumber);
			producers.removeIf(producer -> producer.getPodNumber().equals(podNumber));
		}
		item.dispose();
		showLinesTotalEnergy.remove(podNumber);
		showLinesCommunityEnergy.remove(podNumber);
		showLinesNetworkEnergy.remove(podNumber);
		updateAll();
	}

	/**
	 * Removes all consumers and producers, their data and the computation
	 */
	private static void removeAllMembers() {
		DatabaseConnection.removeAllConsumers();
		DatabaseConnection.removeAllProducers();
		DatabaseConnection.truncateConsumptionData();
		DatabaseConnection.truncateProductionData();
		DatabaseConnection.deleteComputation();
		DatabaseConnection.resetUsedColors();
		consumers.clear();
		producers.clear();
		treeConsumers.removeAll();
		treeProducers.removeAll();
		showLinesTotalEnergy.clear();
		showLinesCommunityEnergy.clear();
		showLinesNetworkEnergy.clear();
		updateAll();
	}

	/**
	 * Updates the period, the lines to show, the tables, the chart and the buttons after the members changed
	 */
	private static void updateAll() {
		updateDates();
		updateLineChecks();
		updateTables();
		updateChart();
		updateButtons();
	}

	/**
	 * The static updates have nothing to do while no main window is open, as when the computation runs alone
	 */
	private static boolean windowClosed() {
		return shell == null || shell.isDisposed();
	}

	/**
	 * Shows the total energy curve of a member just added (its other two curves are hidden)
	 * @param podNumber POD number of the consumer or producer
	 */
	public static void addConsumerOrProducer(String podNumber) {
		if (windowClosed()) {
			return;
		}
		showLinesTotalEnergy.put(podNumber, true);
		showLinesCommunityEnergy.put(podNumber, false);
		showLinesNetworkEnergy.put(podNumber, false);
		updateLineChecks();
	}

	/**
	 * Sets the period to the dates covered by the consumers and producers
	 */
	public static void updateDates() {
		if (windowClosed()) {
			return;
		}
		LocalDate start = DatabaseConnection.getOldestStartDate().toLocalDate();
		LocalDate end = DatabaseConnection.getLatestEndDate().toLocalDate();
		dateStart.setDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
		dateEnd.setDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
	}

	static LocalDate getStartDate() {
		return LocalDate.of(dateStart.getYear(), dateStart.getMonth() + 1, dateStart.getDay());
	}

	static LocalDate getEndDate() {
		return LocalDate.of(dateEnd.getYear(), dateEnd.getMonth() + 1, dateEnd.getDay());
	}

	/**
	 * Fills the report tables with the energies of the chosen period
	 */
	public static void updateTables() {
		if (windowClosed()) {
			return;
		}
		LocalDate start = getStartDate();
		LocalDate end = getEndDate();

		tableConsumers.removeAll();
		double[] totals = new double[3];
		for (Consumer consumer : consumers) {
			// Priority and percentage as plain numbers and prorata as "x", as in the export
			addRow(tableConsumers, new String[] { consumer.getPodNumber(), consumer.getName(), consumer.getPriority() + "",
					consumer.getPercentage() + "", consumer.getProrata() == 1 ? "x" : "" }, totals, start, end);
		}
		addTotalRow(tableConsumers, totals);

		tableProducers.removeAll();
		totals = new double[3];
		for (Producer producer : producers) {
			addRow(tableProducers, new String[] { producer.getPodNumber(), producer.getName(), producer.getPriority() + "" }, totals, start, end);
		}
		addTotalRow(tableProducers, totals);
	}

	/**
	 * Adds the row of a member: its texts, then its total, community and network energies, which are added to the totals
	 */
	private static void addRow(Table table, String[] texts, double[] totals, LocalDate start, LocalDate end) {
		double[] energies = {
			DatabaseConnection.getTotalEnergy(texts[0], start, end),
			DatabaseConnection.getCommunityEnergy(texts[0], start, end),
			DatabaseConnection.getNetworkEnergy(texts[0], start, end)
		};
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(texts);
		for (int i = 0; i < 3; i++) {
			item.setText(texts.length + i, format.format(energies[i]));
			totals[i] += energies[i];
		}
	}

	/**
	 * Adds the TOTAL row under the three energy columns, the last ones of the table
	 */
	private static void addTotalRow(Table table, double[] totals) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, messages.getString("TOTAL"));
		int firstEnergyColumn = table.getColumnCount() - 3;
		for (int i = 0; i < 3; i++) {
			item.setText(firstEnergyColumn + i, format.format(totals[i]));
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	/**
	 * Rebuilds the checks that switch the lines of each member on and off
	 */
	private static void updateLineChecks() {
		for (Control control : chartLines.getChildren()) {
			control.dispose();
		}
		new Label(chartLines, SWT.NONE);
		new Label(chartLines, SWT.NONE).setText(messages.getString("total"));
		new Label(chartLines, SWT.NONE).setText(messages.getString("community"));
		new Label(chartLines, SWT.NONE).setText(messages.getString("network"));
		for (Consumer consumer : consumers) {
			addLineChecks(consumer.getPodNumber(), consumer.getName(), consumer.getColor());
		}
		for (Producer producer : producers) {
			addLineChecks(producer.getPodNumber(), producer.getName(), producer.getColor());
		}
		ScrolledComposite scrolledLines = (ScrolledComposite) chartLines.getParent();
		scrolledLines.setMinSize(chartLines.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		chartLines.layout();
		scrolledLines.getParent().layout();
	}

	private static void addLineChecks(String podNumber, String name, Color color) {
		Label lblName = new Label(chartLines, SWT.NONE);
		lblName.setText(name);
		lblName.setForeground(color);
		for (Map<String, Boolean> showLines : List.of(showLinesTotalEnergy, showLinesCommunityEnergy, showLinesNetworkEnergy)) {
			Button check = new Button(chartLines, SWT.CHECK);
			check.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
			check.setSelection(Boolean.TRUE.equals(showLines.get(podNumber)));
			check.addListener(SWT.Selection, event -> {
				showLines.put(podNumber, check.getSelection());
				updateChart();
			});
		}
	}

	/**
	 * Reads the switched-on curves of the chosen period and redraws the chart
	 */
	public static void updateChart() {
		if (windowClosed()) {
			return;
		}
		LocalDate start = getStartDate();
		LocalDate end = getEndDate();
		chartDates = DatabaseConnection.getDatesOfEnergyDatas(start, end);
		chartMaximum = DatabaseConnection.getMaxProfileValue(showLinesTotalEnergy, showLinesCommunityEnergy, showLinesNetworkEnergy, start, end);
		curves.clear();
		for (Consumer consumer : consumers) {
			addCurves(consumer.getPodNumber(), consumer.getColor(), start, end);
		}
		for (Producer producer : producers) {
			addCurves(producer.getPodNumber(), producer.getColor(), start, end);
		}
		chart.redraw();
	}

	/**
	 * Adds the switched-on curves of a member: total energy solid, community energy dashed, network energy dotted
	 */
	private static void addCurves(String podNumber, Color color, LocalDate start, LocalDate end) {
		if (Boolean.TRUE.equals(showLinesTotalEnergy.get(podNumber))) {
			curves.add(new Curve(color, SWT.LINE_SOLID, DatabaseConnection.getTotalEnergyDatas(podNumber, start, end)));
		}
		if (Boolean.TRUE.equals(showLinesCommunityEnergy.get(podNumber))) {
			curves.add(new Curve(color, SWT.LINE_DASH, DatabaseConnection.getCommunityEnergyDatas(podNumber, start, end)));
		}
		if (Boolean.TRUE.equals(showLinesNetworkEnergy.get(podNumber))) {
			curves.add(new Curve(color, SWT.LINE_DOT, DatabaseConnection.getNetworkEnergyDatas(podNumber, start, end)));
		}
	}

	/**
	 * Draws the axes and the curves: 0 to the maximum value upwards, the dates to the right
	 * @param gc where to draw
	 * @param area the size of the chart
	 */
	private static void drawChart(GC gc, Rectangle area) {
		Display display = Display.getDefault();
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(area);
		int left = 60, top = 20, width = area.width - left - 20, height = area.height - top - 40;
		if (width <= 0 || height <= 0 || chartDates == null || chartDates.length == 0) {
			return;
		}
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.drawLine(left, top, left, top + height);
		gc.drawLine(left, top + height, left + width, top + height);
		int textHeight = gc.getFontMetrics().getHeight();
		gc.drawText("kW", 4, 2, true);
		for (int i = 0; i <= 5; i++) {
			int y = top + height - height * i / 5;
			String label = String.format("%.1f", chartMaximum * i / 5.0);
			gc.drawLine(left - 4, y, left, y);
			gc.drawText(label, left - 8 - gc.textExtent(label).x, y - textHeight / 2, true);
		}
		// One date label per day, or per several days when they don't fit
		int points = chartDates.length;
		int days = points / 96;
		SimpleDateFormat labelFormat = new SimpleDateFormat("dd.MM.yyyy");
		int labelWidth = gc.textExtent("00.00.0000").x + 10;
		int step = Math.max(1, (int) Math.ceil(days / Math.max(1., width / labelWidth)));
		for (int day = 0; day < days; day += step) {
			int x = left + (int) ((long) width * day * 96 / points);
			gc.drawLine(x, top + height, x, top + height + 4);
			gc.drawText(labelFormat.format(chartDates[day * 96]), x, top + height + 6, true);
		}
		for (Curve curve : curves) {
			if (curve.values() == null) {
				continue;
			}
			int[] polyline = new int[curve.values().length * 2];
			for (int i = 0; i < curve.values().length; i++) {
				polyline[2 * i] = left + (int) ((long) width * i / Math.max(1, points - 1));
				polyline[2 * i + 1] = top + height - (int) Math.round(height * curve.values()[i] / chartMaximum);
			}
			gc.setForeground(curve.color());
			gc.setLineStyle(curve.lineStyle());
			gc.drawPolyline(polyline);
		}
		gc.setLineStyle(SWT.LINE_SOLID);
	}
}
