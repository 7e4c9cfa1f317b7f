package exportation;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import db.DatabaseConnection;

import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import persistance.Consumer;
import persistance.Producer;

/**
 * 
 * @description Classe Export.
 * 
 * Cette dernière est utilisée pour exporter les résultats de la communité sous format CSV.
 * On peut sélectionner une plage de temps.
 *  
 */
public final class Export {

	/**
	 * Read as a JSON object despite its name, from a path relative to the working directory. Only
	 * its "language" key is used.
	 */
	private static final String configFile = "config.ini";
	private static Locale currentLocale;
	private static ResourceBundle messages;
	private static DecimalFormat format;
	private static DateTimeFormatter dateFormat;
	
	protected static ArrayList<Consumer> consumers;
	private static Iterator<Consumer> itConsumers;
	
	protected static ArrayList<Producer> producers;
	private static Iterator<Producer> itProducers;
	
	/**
	 * Only static use is intended. The constructor throws even if it is reached by reflection.
	 */
	private Export() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * 
	 * @description Méthode exportAsCSV().
	 * 
	 * Cette méthode permet d'exporter certaines données sous format CSV.
	 * On peut sélectionner une plage de temps.
	 * 
	 * @param shell Le shell de l'application
	 * @param startDate La date de départ choisie par l'utilisateur
	 * @param endDate La date d'arrivée choisie par l'utilisateur
	 * @param filename Le nom du fichier
	 */
	public static void exportAsCSV(Shell shell, LocalDate startDate, LocalDate endDate, String filename) {
		// On initialise la langue
		String language = "en";
		
		// If the file is missing or does not parse, the exception is swallowed and the language
		// stays "en".
		try (FileReader reader = new FileReader(configFile)) {
			JSONParser jsonParser = new JSONParser();
			JSONObject configObject = (JSONObject) jsonParser.parse(reader);
			language = (String) configObject.getOrDefault("language", language);
		} catch (Exception e1) {
			
		}
		
		currentLocale = new Locale(language, "");
		// Every label and message below comes from the "languages" bundle for this locale, so a
		// key missing from it throws MissingResourceException.
		messages = ResourceBundle.getBundle("languages", currentLocale);		
		
		// On initialise le formateur de dates pour notre langue courante
		if (currentLocale.getLanguage().equals("en")) {
			dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
		} else {
			dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
		}
		
		// Always two decimals, space-grouped thousands and a decimal comma, so 1234567.891 becomes
		// "1 234 567,89". The comma does not split columns because writeAll quotes every field.
		format = new DecimalFormat("###,##0.00");
		DecimalFormatSymbols s = format.getDecimalFormatSymbols(); 
		s.setGroupingSeparator(' ');
		s.setDecimalSeparator(',');
		format.setDecimalFormatSymbols(s);
		
		// Créé un tableau de chaines de caractères
		List<String[]> csvData = new ArrayList<String[]>();
		
		// On ajoute la première ligne
		// Contenant la date de départ et d'arrivée de nos résultats
		String[] lineDate = {
			messages.getString("from"),
			startDate.format(dateFormat),
			messages.getString("to"),
			endDate.format(dateFormat),
			"",
			"",
			""
		};
		csvData.add(lineDate);
		
		// On ajoute les consommateurs
		String[] lineConsumers = {
			messages.getString("consumers"),
			"",
			"",
			"",
			"",
			"",
			"",
			""
		};
		csvData.add(lineConsumers);
		
		// Eight columns. Each consumer row and the consumer total row follow this order.
		String[] headerConsumers = {
			messages.getString("PODNumber"),
			messages.getString("name"),
			messages.getString("priority"),
			messages.getString("percentage"),
			messages.getString("prorata"),
			messages.getString("TotalEnergy"),
			messages.getString("EnergyFromCommunity"),
			messages.getString("EnergyFromNetwork"),
		};
		csvData.add(headerConsumers);
		
		// The static lists and iterators are replaced on every export, so two exports running at
		// once would share them.
		consumers = DatabaseConnection.getAllConsumers();
		
		// Totals start at zero, so with no consumers the total row still shows 0,00 in each energy
		// column.
		Double consumersTotalEnergy = 0.0;
		Double consumersEnergyCommunity = 0.0;
		Double consumersEnergyNetwork = 0.0;
		
		itConsumers = consumers.iterator();
		
		while (itConsumers.hasNext()) {
			// On récupère le consommateur courant
			Consumer consumer = itConsumers.next();
			
			String podNumber = consumer.getPodNumber();
			String name = consumer.getName();
			// Priority and percentage are not passed through format, so they keep Java's default
			// text form rather than the comma decimal.
			String priority = consumer.getPriority() + "";
			String percentage = consumer.getPercentage() + "";
			String prorata = "";
			
			// Only the value 1 marks the consumer as prorata. Any other value leaves the cell
			// empty.
			if (consumer.getProrata() == 1) {
				prorata = "x";
			}
			
			// On récupère les énergies totale, provenant de la communauté et provenant du réseau de ce consommateur
			Double totalEnergy = DatabaseConnection.getTotalEnergy(consumer.getPodNumber(), startDate, endDate);
			Double energyCommunity = DatabaseConnection.getCommunityEnergy(consumer.getPodNumber(), startDate, endDate);
			Double energyNetwork = DatabaseConnection.getNetworkEnergy(consumer.getPodNumber(), startDate, endDate);
			
			String sTotalEnergy = format.format(totalEnergy);
			String sEnergyCommunity = format.format(energyCommunity);
			String sEnergyNetwork = format.format(energyNetwork);
			
			String[] lineConsumer = {
				podNumber,
				name,
				priority,
				percentage,
				prorata,
				sTotalEnergy,
				sEnergyCommunity,
				sEnergyNetwork
			};
			csvData.add(lineConsumer);
			
			// On ajoute les résultats de ce consommateurs au totaux
			consumersTotalEnergy += DatabaseConnection.getTotalEnergy(consumer.getPodNumber(), startDate, endDate);
			consumersEnergyCommunity += energyCommunity;
			consumersEnergyNetwork += energyNetwork;
		}
		
		String[] lineTotalConsumers = {
			messages.getString("TOTAL"),
			"",
			"",
			"",
			"",
			format.format(consumersTotalEnergy),
			format.format(consumersEnergyCommunity),
			format.format(consumersEnergyNetwork)
		};
		csvData.add(lineTotalConsumers);
		
		// On ajoute les producteurs
		String[] lineProducers = {
			messages.getString("producers"),
			"",
			"",
			"",
			"",
			"",
			"",
			""
		};
		csvData.add(lineProducers);
		
		// Same eight-column layout as the consumers, with columns four and five blank so the
		// energy figures line up under the consumer ones.
		String[] headerProducers = {
			messages.getString("PODNumber"),
			messages.getString("name"),
			messages.getString("priority"),
			"",
			"",
			messages.getString("TotalEnergy"),
			messages.getString("EnergyToCommunity"),
			messages.getString("EnergyToNetwork"),
		};
		csvData.add(headerProducers);
		
		producers = DatabaseConnection.getAllProducers();
		
		Double producersTotalEnergy = 0.0;
		Double producersEnergyCommunity = 0.0;
		Double producersEnergyNetwork = 0.0;
		
		itProducers = producers.iterator();
		
		while (itProducers.hasNext()) {
			// On récupère le producteur courant
			Producer producer = itProducers.next();
			
			String podNumber = producer.getPodNumber();
			String name = producer.getName();
			String priority = producer.getPriority() + "";
						
			// Each producer costs one database query per energy column, all over the same date
			// range as the consumers.
			Double totalEnergy = DatabaseConnection.getTotalEnergy(producer.getPodNumber(), startDate, endDate);
			Double energyCommunity = DatabaseConnection.getCommunityEnergy(producer.getPodNumber(), startDate, endDate);
			Double energyNetwork = DatabaseConnection.getNetworkEnergy(producer.getPodNumber(), startDate, endDate);
			
			String sTotalEnergy = format.format(totalEnergy);
			String sEnergyCommunity = format.format(energyCommunity);
			String sEnergyNetwork = format.format(energyNetwork);
			
			String[] lineProducer = {
				podNumber,
				name,
				priority,
				"",
				"",
				sTotalEnergy,
				sEnergyCommunity,
				sEnergyNetwork
			};
			csvData.add(lineProducer);
			
			// On ajoute les résultats de ce producteur au totaux
			producersTotalEnergy += DatabaseConnection.getTotalEnergy(producer.getPodNumber(), startDate, endDate);
			producersEnergyCommunity += energyCommunity;
			producersEnergyNetwork += energyNetwork;
		}
		
		String[] lineTotalProducers = {
				messages.getString("TOTAL"),
				"",
				"",
				"",
				"",
				format.format(producersTotalEnergy),
				format.format(producersEnergyCommunity),
				format.format(producersEnergyNetwork)
			};
			csvData.add(lineTotalProducers);
		
		// FileWriter truncates an existing file and writes with the platform default charset.
		try (ICSVWriter writer = new CSVWriterBuilder(new FileWriter(filename)).withSeparator(',').build()) {
			writer.writeAll(csvData);
						
			MessageBox successMessageBox = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			successMessageBox.setMessage(messages.getString("successExportResults") + " " + filename);
			successMessageBox.open();
		
		} catch (Exception ex) {
			// Any failure opening or writing the file ends here with a generic message, and the
			// exception itself is not shown.
			MessageBox errorMessageBox = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			errorMessageBox.setMessage(messages.getString("errorExportResults"));
			errorMessageBox.open();
		}
	}
	
}
