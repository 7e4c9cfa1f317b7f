/*
 * Reads interval meter readings for one delivery point from a file in one of four layouts and
 * stores them as a new consumer or producer with one data row per reading. The four layouts are a
 * comma CSV with two header lines, a semicolon CSV with one header line, and two first-sheet .xlsx
 * layouts. Every reader follows the same order: parse the rows, derive the POD number and the
 * first and last date and time, throw DuplicatePODException if DatabaseConnection already knows
 * that POD, add the consumer or producer, add each reading with its value divided by 4, then pass
 * the same object to the update method. All storage goes through static DatabaseConnection
 * methods. The SWT progress bar passed in is shown first, advanced once per stored reading, and
 * hidden after the final update.
 */
package importation;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import db.DatabaseConnection;

import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.widgets.ProgressBar;

import persistance.Consumer;
import persistance.ConsumptionData;
import persistance.Producer;
import persistance.ProductionData;

/**
 * Holds only static readers; the private constructor below throws, so no instance is ever created.
 */
public final class Import {
	
	protected static DatabaseConnection databaseConnection;
	
	/**
	 * Thrown by every reader when podNumberExists reports the file's POD number; in each reader
	 * this check comes before any add call, so a rejected file adds no consumer, producer or data
	 * row here.
	 */
	public static class DuplicatePODException extends Exception {

		private static final long serialVersionUID = 1L;

		public DuplicatePODException(String errorMessage) {
	        super(errorMessage);
	    }
	}
	
	/**
	 * The annotation silences the warning for a constructor that is private and never called; it
	 * throws so that even a reflective call cannot produce an instance.
	 */
	@SuppressWarnings("unused")
	private Import() {
        throw new UnsupportedOperationException(); 
    }
	
	//=======================================================//
	//================== Consumer Enovos ====================//
	//=======================================================//

	public static Consumer readConsumerEnovos(String consumerName, String fileName, ProgressBar progressBar) throws Exception {
		
		// Reads a comma CSV in which each data row holds a date in column 2, a time in column 3
		// and a value in column 4. The first data row also carries the start date, start time and
		// end date in columns 5 to 7, and the third row carries the POD number in column 1.
		progressBar.setVisible(true);
		
		FileReader fileReader = new FileReader(fileName);
		// With the two header lines skipped, allData.get(0) is the first data row.
		CSVReader csvReader = new CSVReaderBuilder(fileReader).withSkipLines(2).build();
		List<String[]> allData = csvReader.readAll();
		// The whole file is read, so it is closed now, whatever happens next.
		csvReader.close();
		 
		String strStartDate = allData.get(0)[5];
		// Reorders a day-first date such as "05.03.2022" into "2022-03-05", the only form
		// Date.valueOf accepts; any other layout makes it throw IllegalArgumentException.
		strStartDate = strStartDate.substring(6, 10) + "-" + strStartDate.substring(3, 5) + "-" + strStartDate.substring(0, 2);
		Date startDate = Date.valueOf(strStartDate);
		// Time.valueOf needs hh:mm:ss text, for example "00:15:00".
		Time startTime = Time.valueOf(allData.get(0)[6]);
	
		String strEndDate = allData.get(0)[7];
		strEndDate = strEndDate.substring(6, 10) + "-" + strEndDate.substring(3, 5) + "-" + strEndDate.substring(0, 2);
		Date endDate = Date.valueOf(strEndDate);
		// The end date comes from the first row's column 7, but the end time comes from the last
		// row's column 3, so the two halves are read from different rows.
		Time endTime = Time.valueOf(allData.get(allData.size()-1)[3]);
		
		// Needs at least three data rows, or get(2) throws IndexOutOfBoundsException before
		// anything is stored.
		String podNumber = allData.get(2)[1];
		
		// This check runs after parsing but before any insert.
		if (DatabaseConnection.podNumberExists(podNumber)) {
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		// The record carries the range derived above and the first unused consumer color, and it
		// is added before any of its readings.
		Consumer newConsumer = new Consumer(podNumber, consumerName, startDate, startTime, endDate, endTime, 0, 0, 1, DatabaseConnection.getFirstUnusedConsumerColor());
		DatabaseConnection.addConsumer(newConsumer);
		
		String strDate;
		String strTime;
		Date date;
		Time time;
		Double value = 0.0;
		
		int currentRecord = 1;
		int recordsCount = allData.size();
		
		// Every data row is stored, including the first rows that also supplied the header values.
		for (String[] row : allData) {
		
			strDate = row[2];
			strDate = strDate.substring(6, 10) + "-" + strDate.substring(3, 5) + "-" + strDate.substring(0, 2);
			date = Date.valueOf(strDate);
			
			strTime = row[3];
			time = Time.valueOf(strTime);
			
			// Example: a column value of "10" gives 2.5. Double.parseDouble needs a dot as the
			// decimal mark, so "1,5" throws NumberFormatException partway through the loop.
			value = Double.parseDouble(row[4]) / 4; // energy in kWh
			
			ConsumptionData consumptionData = new ConsumptionData(podNumber, date, time, value);
			DatabaseConnection.addConsumptionData(consumptionData);
			
			// The maximum is set to the same count on each pass; the selection starts at 1, so the
			// last row sets it equal to the maximum.
			progressBar.setMaximum(recordsCount);
			progressBar.setSelection(currentRecord);
			currentRecord++;
		};
		
		// Called once, after all readings are stored, with the same object that was added.
		DatabaseConnection.updateConsumer(newConsumer);
		
		// Reached only if nothing above threw; an exception leaves the bar visible.
		progressBar.setVisible(false);
		
		return newConsumer;
	}
	
	//=======================================================//
	//================== Producer Enovos ====================//
	//=======================================================//
	
	public static Producer readProducerEnovos(String producerName, String fileName, ProgressBar progressBar) throws Exception {
	
		// Same layout and steps as the comma CSV consumer reader above, but it builds a Producer,
		// whose constructor takes one numeric argument fewer, and stores ProductionData rows.
		progressBar.setVisible(true);
		
		FileReader fileReader = new FileReader(fileName);
		CSVReader csvReader = new CSVReaderBuilder(fileReader).withSkipLines(2).build();
		List<String[]> allData = csvReader.readAll();
		// The whole file is read, so it is closed now, whatever happens next.
		csvReader.close();
		 
		// Same day-first to ISO reordering as in the consumer reader, for example "31.12.2021" to
		// "2021-12-31".
		String strStartDate = allData.get(0)[5];
		strStartDate = strStartDate.substring(6, 10) + "-" + strStartDate.substring(3, 5) + "-" + strStartDate.substring(0, 2);
		Date startDate = Date.valueOf(strStartDate);
		Time startTime = Time.valueOf(allData.get(0)[6]);
	
		String strEndDate = allData.get(0)[7];
		strEndDate = strEndDate.substring(6, 10) + "-" + strEndDate.substring(3, 5) + "-" + strEndDate.substring(0, 2);
		Date endDate = Date.valueOf(strEndDate);
		Time endTime = Time.valueOf(allData.get(allData.size()-1)[3]);
		
		// Taken from column 1 of the third data row, so the file needs at least three rows.
		String podNumber = allData.get(2)[1];
		
		// Checked after the whole file is parsed but before the producer or any reading is added.
		if (DatabaseConnection.podNumberExists(podNumber)) {
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		Producer newProducer = new Producer(podNumber, producerName, startDate, startTime, endDate, endTime, 0, DatabaseConnection.getFirstUnusedProducerColor());
		DatabaseConnection.addProducer(newProducer);
		
		String strDate;
		String strTime;
		Date date;
		Time time;
		Double value = 0.0;
		
		int currentRecord = 1;
		int recordsCount = allData.size();
		
		for (String[] row : allData) {
		
			strDate = row[2];
			strDate = strDate.substring(6, 10) + "-" + strDate.substring(3, 5) + "-" + strDate.substring(0, 2);
			date = Date.valueOf(strDate);
			
			strTime = row[3];
			time = Time.valueOf(strTime);
			
			// Example: "4.8" gives 1.2.
			value = Double.parseDouble(row[4]) / 4; // energy in kWh
			
			ProductionData productionData = new ProductionData(podNumber, date, time, value);
			DatabaseConnection.addProductionData(productionData);
			
			progressBar.setMaximum(recordsCount);
			progressBar.setSelection(currentRecord);
			currentRecord++;
		};
		
		// Runs only after every production row has been added.
		DatabaseConnection.updateProducer(newProducer);
		
		progressBar.setVisible(false);
		
		return newProducer;
	}
	
	//=======================================================//
	//================== Consumer Sudstroum =================//
	//=======================================================//

	public static Consumer readConsumerSudstroum(String consumerName, String fileName, ProgressBar progressBar) throws Exception {
	
		// Reads a semicolon CSV in which each row holds the POD in column 0, a day-first date in
		// column 1, an hour value in column 3 and the reading in column 5. The file is parsed
		// twice. The first list yields the date and time range, and the second list is the one
		// that gets stored.
		progressBar.setVisible(true);
		
		FileReader fileReader = new FileReader(fileName);
		// With quotations ignored, quote characters are kept as ordinary text, so a semicolon
		// inside quotes still splits the field.
		CSVParser parser = new CSVParserBuilder().withSeparator(';').withIgnoreQuotations(true).build();
		CSVReader csvReader = new CSVReaderBuilder(fileReader).withSkipLines(1).withCSVParser(parser).build();
		List<String[]> allData = csvReader.readAll();
		// The whole file is read, so it is closed now, whatever happens next.
		csvReader.close();
		
		// Stay null until the first row is seen; an empty file leaves startDate null, and
		// startDate.toLocalDate() below then throws NullPointerException.
		Date startDate = null;
		Time startTime = null;
		Date endDate = null;
		Time endTime = null;
		
		// Get Start Date + End Date
		for (String[] row : allData) {
		
			// Start Date 
			String strReadDate = row[1].substring(6, 10) + "-" + row[1].substring(3, 5) + "-" + row[1].substring(0, 2);
			// LocalDate.parse needs ISO yyyy-MM-dd, hence the reordering; rows may come in any
			// order because a minimum and a maximum are kept.
			LocalDate readDate = LocalDate.parse(strReadDate);
			
			// The first row sets both bounds, and later rows replace them only when strictly
			// earlier or later. Example: rows dated 02.01, 01.01 and 03.01 give a start of 01.01
			// and an end of 03.01.
			if (startDate != null) {
				LocalDate currentStartDate = startDate.toLocalDate();
				if (readDate.isBefore(currentStartDate)) {
					startDate = Date.valueOf(strReadDate);
				}
			} else {
				startDate = Date.valueOf(strReadDate);
			};
			
			// End Date 
			if (endDate != null) {
				LocalDate currentEndDate = endDate.toLocalDate();
				if (readDate.isAfter(currentEndDate)) {
					endDate = Date.valueOf(strReadDate);
				}
			} else {
				endDate = Date.valueOf(strReadDate);
			}
			
		};
		
		// These two dates are fixed here and select which rows the time pass looks at.
		LocalDate currentStartDate = startDate.toLocalDate();
		LocalDate currentEndDate = endDate.toLocalDate();
		
		// Get Start Time + End Time
		for (String[] row : allData) {
			
			String strReadDate = row[1].substring(6, 10) + "-" + row[1].substring(3, 5) + "-" + row[1].substring(0, 2);
			LocalDate readDate = LocalDate.parse(strReadDate);
			
			// The second pass finds the earliest time among rows on the first date and the latest
			// time among rows on the last date. Both checks run on every row, so a file of one
			// single day gets both times from that day.
			if (readDate.isEqual(currentStartDate)) {
				
				// Turns an hour value into hh:mm:ss. Example: "9.3" splits into "9" and "3", which
				// pad to "09" and "30" and give "09:30:00". "14" with no point gives "14:00:00". A
				// one-digit minute part gets a trailing zero, so ".3" means 30 minutes.
				String strReadTime = "";
				int indexPoint = row[3].indexOf(".");
				if (indexPoint > 0) {
					String strHours = row[3].substring(0, row[3].indexOf("."));
					if (strHours.length() == 1) {
						strHours = "0" + strHours;
					}
					String strMinutes = row[3].substring(row[3].indexOf(".")+1,  row[3].length());
					if (strMinutes.length() == 1) {
						strMinutes = strMinutes + "0";
					}
					strReadTime = strHours + ":" + strMinutes + ":00";
				} else {
					strReadTime = row[3] + ":00:00";
				}
				// Catches a one-digit hour from the no-point branch, for example "7:00:00" (seven
				// characters) becomes "07:00:00".
				if (strReadTime.length() < 8) {
					strReadTime = "0" + strReadTime;
				}
				// Parsed only for the comparison; the stored Time is built from the same string.
				LocalTime readTime = LocalTime.parse(strReadTime);
				
				// The first row on the start date sets startTime, and later rows on that date
				// replace it only when strictly earlier.
				if (startTime != null) {
					LocalTime currentStartTime = startTime.toLocalTime();
					if (readTime.isBefore(currentStartTime)) {
						startTime = Time.valueOf(strReadTime);
					}
				} else  {
					startTime = Time.valueOf(strReadTime);
				}
				
			}
			if (readDate.isEqual(currentEndDate)) {
				
				String strReadTime = ""; 
				int indexPoint = row[3].indexOf(".");
				if (indexPoint > 0) {
					String strHours = row[3].substring(0, row[3].indexOf("."));
					if (strHours.length() == 1) {
						strHours = "0" + strHours;
					}
					String strMinutes = row[3].substring(row[3].indexOf(".")+1,  row[3].length());
					if (strMinutes.length() == 1) {
						strMinutes = strMinutes + "0";
					}
					strReadTime = strHours + ":" + strMinutes + ":00";
				} else {
					strReadTime = row[3] + ":00:00";
				}
				if (strReadTime.length() < 8) {
					strReadTime = "0" + strReadTime;
				}
				LocalTime readTime = LocalTime.parse(strReadTime);
				
				// Mirrors the start-time logic: the first row on the end date sets endTime, and
				// later ones replace it only when strictly later.
				if (endTime != null) {
					LocalTime currentEndTime = endTime.toLocalTime();
					if (readTime.isAfter(currentEndTime)) {
						endTime = Time.valueOf(strReadTime);
					}
				} else {
					endTime = Time.valueOf(strReadTime);
				}
			}
		}
		
		// Only the first row's column 0 is used; the POD values in other rows are not compared.
		String podNumber = allData.get(0)[0];
		
		if (DatabaseConnection.podNumberExists(podNumber)) {
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		Consumer newConsumer = new Consumer(podNumber, consumerName, startDate, startTime, endDate, endTime, 0, 0, 1, DatabaseConnection.getFirstUnusedConsumerColor());
		DatabaseConnection.addConsumer(newConsumer);
		
		String strDate;
		String strTime;
		// Only initial values, overwritten on every row before use.
		Date date = new Date(0);
		Time time = new Time(0);
		Double value = 0.0;
		
		// Re-reads the file with the same parser and skip count, so this list matches the one
		// scanned above row for row.
		fileReader = new FileReader(fileName);
		csvReader = new CSVReaderBuilder(fileReader).withSkipLines(1).withCSVParser(parser).build();
		allData = csvReader.readAll();
		// The whole file is read, so it is closed now, whatever happens next.
		csvReader.close();
		
		int currentRecord = 1;
		int recordsCount = allData.size();
			
		for (String[] row : allData) {
		
			strDate = row[1].substring(6, 10) + "-" + row[1].substring(3, 5) + "-" + row[1].substring(0, 2);
			date = Date.valueOf(strDate);
				
			strTime = "";
			int indexPoint = row[3].indexOf(".");
			if (indexPoint > 0) {
				// Hours are not zero-padded in this pass; the length check below covers it.
				// Example: "9.3" gives "9:30:00", which is seven characters and becomes
				// "09:30:00", the same result as in the range pass.
				String strHours = row[3].substring(0, row[3].indexOf("."));
				String strMinutes = row[3].substring(row[3].indexOf(".")+1,  row[3].length());
				if (strMinutes.length() == 1) {
					strMinutes = strMinutes + "0";
				}
				strTime = strHours + ":" + strMinutes + ":00";
			} else {
				strTime = row[3] + ":00:00";
			}
			if (strTime.length() < 8) {
				strTime = "0" + strTime;
			}
			time = Time.valueOf(strTime);
			
			// The reading is in column 5; for example "2" gives 0.5.
			value = Double.parseDouble(row[5]) / 4; // energy in kWh
				
			ConsumptionData consumptionData = new ConsumptionData(podNumber, date, time, value);
			DatabaseConnection.addConsumptionData(consumptionData);
			
			// Each row sets the selection to its 1-based position out of the full row count.
			progressBar.setMaximum(recordsCount);
			progressBar.setSelection(currentRecord);
			currentRecord++;
		};
		
		DatabaseConnection.updateConsumer(newConsumer);
		
		progressBar.setVisible(false);
		
		return newConsumer;
	}
	
	//=======================================================//
	//================== Producer Sudstroum =================//
	//=======================================================//
	
	public static Producer readProducerSudstroum(String producerName, String fileName, ProgressBar progressBar) throws Exception {
		
		// Same semicolon layout and two-pass flow as the consumer reader above, storing a Producer
		// and ProductionData rows.
		progressBar.setVisible(true);
		
		FileReader fileReader = new FileReader(fileName);
		// The parser is kept so that the second read below splits fields exactly like the first.
		CSVParser parser = new CSVParserBuilder().withSeparator(';').withIgnoreQuotations(true).build();
		CSVReader csvReader = new CSVReaderBuilder(fileReader).withSkipLines(1).withCSVParser(parser).build();
		List<String[]> allData = csvReader.readAll();
		// The whole file is read, so it is closed now, whatever happens next.
		csvReader.close();
		
		Date startDate = null;
		Time startTime = null;
		Date endDate = null;
		Time endTime = null;
		
		// Get Start Date + End Date
		for (String[] row : allData) {
		
			// Start Date 
			String strReadDate = row[1].substring(6, 10) + "-" + row[1].substring(3, 5) + "-" + row[1].substring(0, 2);
			// Day-first column 1 reordered into ISO form; for example "15.06.2022" becomes
			// "2022-06-15".
			LocalDate readDate = LocalDate.parse(strReadDate);
			
			// The first row sets the start date, and later rows replace it only when strictly
			// earlier.
			if (startDate != null) {
				LocalDate currentStartDate = startDate.toLocalDate();
				if (readDate.isBefore(currentStartDate)) {
					startDate = Date.valueOf(strReadDate);
				}
			} else {
				startDate = Date.valueOf(strReadDate);
			};
			
			// End Date 
			if (endDate != null) {
				LocalDate currentEndDate = endDate.toLocalDate();
				if (readDate.isAfter(currentEndDate)) {
					endDate = Date.valueOf(strReadDate);
				}
			} else {
				endDate = Date.valueOf(strReadDate);
			}
			
		};
		
		// These fixed bounds pick the rows whose times are compared in the next pass.
		LocalDate currentStartDate = startDate.toLocalDate();
		LocalDate currentEndDate = endDate.toLocalDate();
		
		// Get Start Time + End Time
		for (String[] row : allData) {
			
			String strReadDate = row[1].substring(6, 10) + "-" + row[1].substring(3, 5) + "-" + row[1].substring(0, 2);
			LocalDate readDate = LocalDate.parse(strReadDate);
			
			// Separate ifs rather than else-if, so a one-day file takes both its earliest and its
			// latest time from that day.
			if (readDate.isEqual(currentStartDate)) {
				
				String strReadTime = "";
				int indexPoint = row[3].indexOf(".");
				// Example: "0.45" gives "00:45:00", and "23" gives "23:00:00".
				if (indexPoint > 0) {
					String strHours = row[3].substring(0, row[3].indexOf("."));
					if (strHours.length() == 1) {
						strHours = "0" + strHours;
					}
					String strMinutes = row[3].substring(row[3].indexOf(".")+1,  row[3].length());
					if (strMinutes.length() == 1) {
						strMinutes = strMinutes + "0";
					}
					strReadTime = strHours + ":" + strMinutes + ":00";
				} else {
					strReadTime = row[3] + ":00:00";
				}
				if (strReadTime.length() < 8) {
					strReadTime = "0" + strReadTime;
				}
				LocalTime readTime = LocalTime.parse(strReadTime);
				
				if (startTime != null) {
					LocalTime currentStartTime = startTime.toLocalTime();
					if (readTime.isBefore(currentStartTime)) {
						startTime = Time.valueOf(strReadTime);
					}
				} else  {
					startTime = Time.valueOf(strReadTime);
				}
				
			}
			// Keeps the strictly latest time among rows on the last date.
			if (readDate.isEqual(currentEndDate)) {
				
				String strReadTime = "";
				int indexPoint = row[3].indexOf(".");
				if (indexPoint > 0) {
					String strHours = row[3].substring(0, row[3].indexOf("."));
					if (strHours.length() == 1) {
						strHours = "0" + strHours;
					}
					String strMinutes = row[3].substring(row[3].indexOf(".")+1,  row[3].length());
					if (strMinutes.length() == 1) {
						strMinutes = strMinutes + "0";
					}
					strReadTime = strHours + ":" + strMinutes + ":00";
				} else {
					strReadTime = row[3] + ":00:00";
				}
				if (strReadTime.length() < 8) {
					strReadTime = "0" + strReadTime;
				}
				LocalTime readTime = LocalTime.parse(strReadTime);
				
				if (endTime != null) {
					LocalTime currentEndTime = endTime.toLocalTime();
					if (readTime.isAfter(currentEndTime)) {
						endTime = Time.valueOf(strReadTime);
					}
				} else {
					endTime = Time.valueOf(strReadTime);
				}
			}
		}
		
		// The POD is read from the first data row only.
		String podNumber = allData.get(0)[0];
		
		// Runs after both range passes and before anything is added.
		if (DatabaseConnection.podNumberExists(podNumber)) {
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		Producer newProducer = new Producer(podNumber, producerName, startDate, startTime, endDate, endTime, 0, DatabaseConnection.getFirstUnusedProducerColor());
		DatabaseConnection.addProducer(newProducer);
		
		String strDate;
		String strTime;
		Date date = new Date(0);
		Time time = new Time(0);
		Double value = 0.0;
		
		// Second parse of the same file; its rows are the ones stored.
		fileReader = new FileReader(fileName);
		csvReader = new CSVReaderBuilder(fileReader).withSkipLines(1).withCSVParser(parser).build();
		allData = csvReader.readAll();
		// The whole file is read, so it is closed now, whatever happens next.
		csvReader.close();
		
		int currentRecord = 1;
		int recordsCount = allData.size();
			
		for (String[] row : allData) {

			strDate = row[1].substring(6, 10) + "-" + row[1].substring(3, 5) + "-" + row[1].substring(0, 2);
			date = Date.valueOf(strDate);
				
			strTime = "";
			int indexPoint = row[3].indexOf(".");
			if (indexPoint > 0) {
				// Example: "10.15" gives "10:15:00", and "5.3" gives "5:30:00", which the length
				// check pads to "05:30:00".
				String strHours = row[3].substring(0, row[3].indexOf("."));
				String strMinutes = row[3].substring(row[3].indexOf(".")+1,  row[3].length());
				if (strMinutes.length() == 1) {
					strMinutes = strMinutes + "0";
				}
				strTime = strHours + ":" + strMinutes + ":00";
			} else {
				strTime = row[3] + ":00:00";
			}
			if (strTime.length() < 8) {
				strTime = "0" + strTime;
			}
			time = Time.valueOf(strTime);
			
			// Example: "3.6" gives 0.9.
			value = Double.parseDouble(row[5]) / 4; // production in kWh
				
			ProductionData productionData = new ProductionData(podNumber, date, time, value);
			DatabaseConnection.addProductionData(productionData);
			
			progressBar.setMaximum(recordsCount);
			progressBar.setSelection(currentRecord);
			currentRecord++;
		};
		
		// Called after every row has been stored.
		DatabaseConnection.updateProducer(newProducer);
		
		progressBar.setVisible(false);
		
		return newProducer;
	}
	
	
	//=======================================================//
	//==================== Consumer Creos ===================//
	//=======================================================//
	
	public static Consumer readConsumerCreos(String consumerName, String fileName, ProgressBar progressBar) throws Exception {

		// Reads the first sheet of an .xlsx workbook. Row 0 cell 1 holds text with the POD number
		// inside it, and from row 6 on, cell 0 holds a date-time and cell 1 holds the reading.
		// Start and end come from row 6 and from the last row whose cell 0 yields a date.
		progressBar.setVisible(true);
		
		FileInputStream inputStream = new FileInputStream(fileName);
		XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
		XSSFSheet sheet = workbook.getSheetAt(0);
		DataFormatter df = new DataFormatter();
		
		// get POD number
		String podNumber = sheet.getRow(0).getCell(1).getStringCellValue().substring(10, 43);
		
		Row rowStart = sheet.getRow(6);
		// Formats the cell's date in the JVM default time zone into the yyyy-MM-dd form that
		// Date.valueOf needs.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		String strStartDate = simpleDateFormat.format(rowStart.getCell(0).getDateCellValue());
		Date startDate = Date.valueOf(strStartDate);
		// Takes the displayed text after its first space and appends seconds. Example: "01/03/2022
		// 00:15" gives "00:15:00". The display must show hh:mm after the space, or Time.valueOf
		// throws.
		Time startTime = Time.valueOf(df.formatCellValue(rowStart.getCell(0)).substring(df.formatCellValue(rowStart.getCell(0)).indexOf(" ")+1) + ":00");
		
		Iterator<Row> rowIterator = sheet.iterator();
		Row row = null;
		
		// Starts at 0 because the counting pass below skips row 6 but the storing pass includes
		// it. Example: dated rows 6 to 101 give recordsCount 95 and 96 stored rows, so the
		// selection runs from 0 to 95 and ends at the maximum.
		int currentRecord = 0;
		int recordsCount = 0;
		int lastRowNumber = 0;
		
		while (rowIterator.hasNext()) {
			row = rowIterator.next();
			// Counts dated rows after row 6 and remembers the last one, which supplies the end
			// date and time.
			if (row.getRowNum() > 6 && row.getCell(0).getDateCellValue() != null) {
				lastRowNumber = row.getRowNum();
				recordsCount++;
			}
		}
		
		Row rowEnd = sheet.getRow(lastRowNumber);
		String strEndDate = simpleDateFormat.format(rowEnd.getCell(0).getDateCellValue());
		Date endDate = Date.valueOf(strEndDate);
		Time endTime = Time.valueOf(df.formatCellValue(rowEnd.getCell(0)).substring(df.formatCellValue(rowEnd.getCell(0)).indexOf(" ")+1) + ":00");
		
		// The workbook is closed before the throw so that the file is released.
		if (DatabaseConnection.podNumberExists(podNumber)) {
			workbook.close();
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		Consumer newConsumer = new Consumer(podNumber, consumerName, startDate, startTime, endDate, endTime, 0, 0, 1, DatabaseConnection.getFirstUnusedConsumerColor());
		DatabaseConnection.addConsumer(newConsumer);
		
		// A fresh iterator restarts from row 0 for the storing pass.
		rowIterator = sheet.iterator();
		
		String strDate;
		String strValue;
		Date date;
		Time time;
		Double value = 0.0;
		
		while (rowIterator.hasNext()) {
			row = rowIterator.next();
			// The bound is 5 here rather than 6, so the start row itself is stored.
			if (row.getRowNum() > 5 && row.getCell(0).getDateCellValue() != null) {
				strDate = simpleDateFormat.format(row.getCell(0).getDateCellValue());
				date = Date.valueOf(strDate);
				time = Time.valueOf(df.formatCellValue(row.getCell(0)).substring(df.formatCellValue(row.getCell(0)).indexOf(" ")+1) + ":00");
				strValue = df.formatCellValue(row.getCell(1));
				// Replaces a decimal comma in the formatted text before parsing; for example "1,2"
				// gives 1.2, which becomes 0.3.
				value = Double.parseDouble(strValue.replace(",", ".")) / 4; // interval value in kWh/15min
				
				ConsumptionData consumptionData = new ConsumptionData(podNumber, date, time, value);
				DatabaseConnection.addConsumptionData(consumptionData);
				
				progressBar.setMaximum(recordsCount);
				progressBar.setSelection(currentRecord);
				currentRecord++;
			}
		}
		
		// Closed once all readings are stored, before the final update.
		workbook.close();
		
		DatabaseConnection.updateConsumer(newConsumer);
		
		progressBar.setVisible(false);
		
		return newConsumer;
	}
	
	//=======================================================//
	//==================== Producer Creos ===================//
	//=======================================================//
	
	public static Producer readProducerCreos(String producerName, String fileName, ProgressBar progressBar) throws Exception {	
		
		// Same workbook layout and flow as the consumer reader above, storing a Producer and
		// ProductionData rows.
		progressBar.setVisible(true);
		
		FileInputStream inputStream = new FileInputStream(fileName);
		XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
		XSSFSheet sheet = workbook.getSheetAt(0);
		DataFormatter df = new DataFormatter();
		
		// get POD number
		String podNumber = sheet.getRow(0).getCell(1).getStringCellValue().substring(10, 43);
		
		Row rowStart = sheet.getRow(6);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strStartDate = simpleDateFormat.format(rowStart.getCell(0).getDateCellValue());
		Date startDate = Date.valueOf(strStartDate);
		// The time is the displayed text after the first space plus ":00", for example "12:30"
		// gives "12:30:00".
		Time startTime = Time.valueOf(df.formatCellValue(rowStart.getCell(0)).substring(df.formatCellValue(rowStart.getCell(0)).indexOf(" ")+1) + ":00");
		
		Iterator<Row> rowIterator = sheet.iterator();
		Row row = null;
		
		// Starts at 0 because the storing pass includes row 6 while the count skips it, so the
		// last selection equals the maximum.
		int currentRecord = 0;
		int recordsCount = 0;
		int lastRowNumber = 0;
		
		while (rowIterator.hasNext()) {
			row = rowIterator.next();
			if (row.getRowNum() > 6 && row.getCell(0).getDateCellValue() != null) {
				lastRowNumber = row.getRowNum();
				recordsCount++;
			}
		}
		
		// The last dated row after row 6 supplies the end date and time.
		Row rowEnd = sheet.getRow(lastRowNumber);
		String strEndDate = simpleDateFormat.format(rowEnd.getCell(0).getDateCellValue());
		Date endDate = Date.valueOf(strEndDate);
		Time endTime = Time.valueOf(df.formatCellValue(rowEnd.getCell(0)).substring(df.formatCellValue(rowEnd.getCell(0)).indexOf(" ")+1) + ":00");
		
		// The workbook is closed before the throw.
		if (DatabaseConnection.podNumberExists(podNumber)) {
			workbook.close();
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		Producer newProducer = new Producer(podNumber, producerName, startDate, startTime, endDate, endTime, 0, DatabaseConnection.getFirstUnusedProducerColor());
		DatabaseConnection.addProducer(newProducer);
		
		rowIterator = sheet.iterator();
		
		String strDate;
		String strValue;
		Date date;
		Time time;
		Double value = 0.0;
		
		while (rowIterator.hasNext()) {
			row = rowIterator.next();
			// Includes row 6, the start row, and skips rows whose cell 0 yields no date.
			if (row.getRowNum() > 5 && row.getCell(0).getDateCellValue() != null) {
				strDate = simpleDateFormat.format(row.getCell(0).getDateCellValue());
				date = Date.valueOf(strDate);
				time = Time.valueOf(df.formatCellValue(row.getCell(0)).substring(df.formatCellValue(row.getCell(0)).indexOf(" ")+1) + ":00");
				strValue = df.formatCellValue(row.getCell(1));
				// Example: "0,8" becomes 0.8 and then 0.2.
				value = Double.parseDouble(strValue.replace(",", ".")) / 4; // interval value in kWh/15min
				
				ProductionData productionData = new ProductionData(podNumber, date, time, value);
				DatabaseConnection.addProductionData(productionData);
				
				progressBar.setMaximum(recordsCount);
				progressBar.setSelection(currentRecord);
				currentRecord++;
			}
		}
		
		workbook.close();
		
		DatabaseConnection.updateProducer(newProducer);
		
		progressBar.setVisible(false);
		
		return newProducer;
	}
	
	//=======================================================//
	//================== Consumer Electris ==================//
	//=======================================================//
	
	public static Consumer readConsumerElectris(String consumerName, String fileName, ProgressBar progressBar) throws Exception {
		
		// Reads the first sheet of an .xlsx workbook with a header in row 0. From row 1 on, cell 0
		// holds the date, cell 1 holds the time as hh:mm:ss text and cell 2 holds the reading. The
		// POD is in row 2 cell 5.
		progressBar.setVisible(true);
		
		FileInputStream inputStream = new FileInputStream(fileName);
		XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
		XSSFSheet sheet = workbook.getSheetAt(0);
		DataFormatter df = new DataFormatter();
		
		Row rowStart = sheet.getRow(1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strStartDate = simpleDateFormat.format(rowStart.getCell(0).getDateCellValue());
		Date startDate = Date.valueOf(strStartDate);
		// The formatted cell text goes straight to Time.valueOf, so it must read like "00:15:00".
		Time startTime = Time.valueOf(df.formatCellValue(rowStart.getCell(1)));
		
		Row rowPOD = sheet.getRow(2);
		// Read as a string cell; a numeric cell here makes POI throw IllegalStateException.
		String podNumber = rowPOD.getCell(5).getStringCellValue();

		Iterator<Row> rowIterator = sheet.iterator();
		Row row = null;
		
		int currentRecord = 1;
		int recordsCount = 0;
		int lastRowNumber = 0;
		
		while (rowIterator.hasNext()) {
			row = rowIterator.next();
			// Counts dated rows after row 1 and keeps the last one for the end date and time.
			if (row.getRowNum() > 1 && row.getCell(0).getDateCellValue() != null) {
				lastRowNumber = row.getRowNum();
				recordsCount++;
			}
		}
		
		Row rowEnd = sheet.getRow(lastRowNumber);
		String strEndDate = simpleDateFormat.format(rowEnd.getCell(0).getDateCellValue());
		Date endDate = Date.valueOf(strEndDate);
		// End time text from cell 1 of that last dated row.
		Time endTime = Time.valueOf(df.formatCellValue(rowEnd.getCell(1)));
		
		// The workbook is closed before the throw.
		if (DatabaseConnection.podNumberExists(podNumber)) {
			workbook.close();
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		Consumer newConsumer = new Consumer(podNumber, consumerName, startDate, startTime, endDate, endTime, 0, 0, 1, DatabaseConnection.getFirstUnusedConsumerColor());
		DatabaseConnection.addConsumer(newConsumer);
		
		rowIterator = sheet.iterator();
		
		// Declared outside the row loop, so a row lacking one of cells 0 to 2 reuses the previous
		// row's value for that cell.
		Date date = new Date(0);
		Time time = new Time(0);
		Double value = 0.0;
		
		while (rowIterator.hasNext())
		{
			row = rowIterator.next();
			// Every row after the header is stored; unlike the counting pass, there is no date
			// check here.
			if (row.getRowNum() > 0) {
				Iterator<Cell> cellIterator = row.cellIterator();
				while ( cellIterator.hasNext()) {
					Cell cell = cellIterator.next();
					// Cells beyond column 2, such as the POD cell in row 2, fall through the
					// switch untouched.
					switch (cell.getColumnIndex()) {
					case 0:
						String strDate = simpleDateFormat.format(cell.getDateCellValue());
						date = Date.valueOf(strDate);
						break;
					case 1:
						time = Time.valueOf(df.formatCellValue(cell));
						// A 02:00 row directly followed by a 03:15 row is stored as 03:00, which
						// leaves no gap before 03:15. The row-number bound keeps the look-ahead
						// within the last dated row.
						if (time.equals(Time.valueOf(LocalTime.of(2, 0)))
								&& row.getRowNum()+1 <= lastRowNumber) {
							// The look-ahead reads the next row straight from the sheet,
							// independently of the row iterator.
							Row nextRow = sheet.getRow(row.getRowNum()+1);
							Time nextTime = Time.valueOf(df.formatCellValue(nextRow.getCell(1)));
							if (nextTime.equals(Time.valueOf(LocalTime.of(3, 15)))) {
								time = Time.valueOf(LocalTime.of(3, 0));
							}
						}
						break;
					case 2:
						String strValue = df.formatCellValue(cell);
						// Example: "2,4" becomes 2.4 and then 0.6.
						value = Double.parseDouble(strValue.replace(",", ".")) / 4; // interval value in kWh/15min
						break;
					}
				}
				
				// One consumption row for each sheet row after the header, built from whatever
				// values the cells set.
				ConsumptionData consumptionData = new ConsumptionData(podNumber, date, time, value);
				DatabaseConnection.addConsumptionData(consumptionData);
				
				progressBar.setMaximum(recordsCount);
				progressBar.setSelection(currentRecord);
				currentRecord++;
				
			}
		}
		
		// Closed after all readings are stored.
		workbook.close();
		
		DatabaseConnection.updateConsumer(newConsumer);
		
		progressBar.setVisible(false);
		
		return newConsumer;
	}
	
	//=======================================================//
	//================== Producer Electris ==================//
	//=======================================================//
	
	public static Producer readProducerElectris(String producerName, String fileName, ProgressBar progressBar) throws Exception {	
		
		// Same workbook layout and flow as the consumer reader above, storing a Producer and
		// ProductionData rows.
		progressBar.setVisible(true);
		
		FileInputStream inputStream = new FileInputStream(fileName);
		XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
		XSSFSheet sheet = workbook.getSheetAt(0);
		DataFormatter df = new DataFormatter();
		
		Row rowStart = sheet.getRow(1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strStartDate = simpleDateFormat.format(rowStart.getCell(0).getDateCellValue());
		Date startDate = Date.valueOf(strStartDate);
		Time startTime = Time.valueOf(df.formatCellValue(rowStart.getCell(1)));
		
		Row rowPOD = sheet.getRow(2);
		// The POD is taken from row 2 cell 5, not from the first data row.
		String podNumber = rowPOD.getCell(5).getStringCellValue();

		Iterator<Row> rowIterator = sheet.iterator();
		Row row = null;
		
		int currentRecord = 1;
		int recordsCount = 0;
		int lastRowNumber = 0;
		
		while (rowIterator.hasNext()) {
			row = rowIterator.next();
			// Only rows after row 1 with a date in cell 0 count toward the progress maximum and
			// the end row.
			if (row.getRowNum() > 1 && row.getCell(0).getDateCellValue() != null) {
				lastRowNumber = row.getRowNum();
				recordsCount++;
			}
		}
		
		Row rowEnd = sheet.getRow(lastRowNumber);
		String strEndDate = simpleDateFormat.format(rowEnd.getCell(0).getDateCellValue());
		Date endDate = Date.valueOf(strEndDate);
		Time endTime = Time.valueOf(df.formatCellValue(rowEnd.getCell(1)));
		
		// The workbook is closed before the throw.
		if (DatabaseConnection.podNumberExists(podNumber)) {
			workbook.close();
			throw new DuplicatePODException("This POD number is already defined");
		}
		
		Producer newProducer = new Producer(podNumber, producerName, startDate, startTime, endDate, endTime, 0, DatabaseConnection.getFirstUnusedProducerColor());
		DatabaseConnection.addProducer(newProducer);
		
		rowIterator = sheet.iterator();
		
		// Kept across rows, so a missing cell keeps the previous row's value.
		Date date = new Date(0);
		Time time = new Time(0);
		Double value = 0.0;
		
		while (rowIterator.hasNext())
		{
			row = rowIterator.next();
			// Stores every row after the header, whether or not its date cell is set.
			if (row.getRowNum() > 0) {
				Iterator<Cell> cellIterator = row.cellIterator();
				while ( cellIterator.hasNext()) {
					Cell cell = cellIterator.next();
					switch (cell.getColumnIndex()) {
					case 0:
						String strDate = simpleDateFormat.format(cell.getDateCellValue());
						date = Date.valueOf(strDate);
						break;
					case 1:
						time = Time.valueOf(df.formatCellValue(cell));
						// Same 02:00 to 03:00 rewrite as in the consumer workbook reader, bounded
						// by lastRowNumber.
						if (time.equals(Time.valueOf(LocalTime.of(2, 0)))
								&& row.getRowNum()+1 <= lastRowNumber) {
							Row nextRow = sheet.getRow(row.getRowNum()+1);
							Time nextTime = Time.valueOf(df.formatCellValue(nextRow.getCell(1)));
							if (nextTime.equals(Time.valueOf(LocalTime.of(3, 15)))) {
								time = Time.valueOf(LocalTime.of(3, 0));
							}
						}
						break;
					case 2:
						String strValue = df.formatCellValue(cell);
						// Example: "1,6" becomes 1.6 and then 0.4.
						value = Double.parseDouble(strValue.replace(",", ".")) / 4; // interval value in kWh/15min
						break;
					}
				}
				
				// One production row for each sheet row after the header.
				ProductionData productionData = new ProductionData(podNumber, date, time, value);
				DatabaseConnection.addProductionData(productionData);
				
				progressBar.setMaximum(recordsCount);
				progressBar.setSelection(currentRecord);
				currentRecord++;
				
			}
		}
		
		// Closed once every reading is stored.
		workbook.close();
		
		DatabaseConnection.updateProducer(newProducer);
		
		progressBar.setVisible(false);
		
		return newProducer;
	}
}
