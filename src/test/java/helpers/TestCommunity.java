package helpers;

import db.DatabaseConnection;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.IntToDoubleFunction;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Test helpers: an empty database in the working directory, a progress bar, a way past message
 * boxes, and load-curve files of each layout that Import reads. A file holds `days` days of 96
 * quarter-hours from `start`; `reading` gives the value written for quarter-hour i of the file.
 */
public final class TestCommunity {

	private static boolean connected = false;
	private static ProgressBar progressBar;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	/** Connects once, then removes every member, data row, result and used colour. */
	public static void emptyDatabase() {
		Display.getDefault();
		if (!connected) {
			DatabaseConnection.connect();
			connected = true;
		}
		DatabaseConnection.removeAllConsumers();
		DatabaseConnection.removeAllProducers();
		DatabaseConnection.truncateConsumptionData();
		DatabaseConnection.truncateProductionData();
		DatabaseConnection.deleteComputation();
		DatabaseConnection.resetUsedColors();
	}

	public static ProgressBar progressBar() {
		if (progressBar == null) {
			progressBar = new ProgressBar(new Shell(Display.getDefault()), SWT.NONE);
		}
		return progressBar;
	}

	/** Presses Enter once the next message box is open. */
	public static void pressEnterLater() {
		Display display = Display.getDefault();
		display.timerExec(500, () -> {
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event event = new Event();
				event.type = type;
				event.character = SWT.CR;
				event.keyCode = SWT.CR;
				display.post(event);
			}
		});
	}

	/** Enovos layout: two header lines, then POD, date, time, reading; the first row also holds the period. */
	public static Path enovos(Path dir, String pod, LocalDate start, int days, IntToDoubleFunction reading) throws Exception {
		StringBuilder csv = new StringBuilder("Load curve\nId,POD,Date,Time,Value,Start date,Start time,End date\n");
		for (int i = 0; i < days * 96; i++) {
			LocalDateTime time = start.atStartOfDay().plusMinutes(15L * i);
			csv.append("1,").append(pod).append(',').append(time.format(DAY)).append(',').append(time.toLocalTime()).append(":00,").append(reading.applyAsDouble(i));
			if (i == 0) {
				csv.append(',').append(start.format(DAY)).append(",00:00:00,").append(start.plusDays(days - 1).format(DAY));
			}
			csv.append('\n');
		}
		return Files.writeString(dir.resolve(pod + ".csv"), csv);
	}

	/** Sudstroum layout: semicolon-separated, one header line, POD; date; unit; hours with optional ".minutes"; status; value. */
	public static Path sudstroum(Path dir, String pod, LocalDate start, int days, IntToDoubleFunction reading) throws Exception {
		StringBuilder csv = new StringBuilder("POD;Date;Unit;Time;Status;Value\n");
		for (int i = 0; i < days * 96; i++) {
			LocalDateTime time = start.atStartOfDay().plusMinutes(15L * i);
			String hours = time.getHour() + (time.getMinute() == 0 ? "" : "." + time.getMinute());
			csv.append(pod).append(';').append(time.format(DAY)).append(";kWh;").append(hours).append(";W;").append(reading.applyAsDouble(i)).append('\n');
		}
		return Files.writeString(dir.resolve(pod + ".csv"), csv);
	}

	/** Creos layout: the POD number inside the text of B1, from A7 on a date-time in column A and the reading in column B. */
	public static Path creos(Path dir, String pod, LocalDate start, int days, IntToDoubleFunction reading) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("Load curve");
			header.createCell(1).setCellValue("EAN-Code: " + pod + " (kWh)");
			CellStyle style = workbook.createCellStyle();
			style.setDataFormat(workbook.createDataFormat().getFormat("dd/mm/yyyy hh:mm"));
			for (int i = 0; i < days * 96; i++) {
				Row row = sheet.createRow(6 + i);
				row.createCell(0).setCellValue(start.atStartOfDay().plusMinutes(15L * i));
				row.getCell(0).setCellStyle(style);
				row.createCell(1).setCellValue(reading.applyAsDouble(i));
			}
			return write(workbook, dir.resolve(pod + ".xlsx"));
		}
	}

	/** Electris layout: a header row, then the date in column A, the time in column B, the reading in column C; the POD number in F3. */
	public static Path electris(Path dir, String pod, LocalDate start, int days, IntToDoubleFunction reading) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("Date");
			header.createCell(1).setCellValue("Time");
			header.createCell(2).setCellValue("Value");
			CellStyle dateStyle = workbook.createCellStyle();
			dateStyle.setDataFormat(workbook.createDataFormat().getFormat("dd/mm/yyyy"));
			CellStyle timeStyle = workbook.createCellStyle();
			timeStyle.setDataFormat(workbook.createDataFormat().getFormat("hh:mm:ss"));
			for (int i = 0; i < days * 96; i++) {
				Row row = sheet.createRow(1 + i);
				row.createCell(0).setCellValue(start.plusDays(i / 96));
				row.getCell(0).setCellStyle(dateStyle);
				row.createCell(1).setCellValue((i % 96) * 15 / 1440.0);
				row.getCell(1).setCellStyle(timeStyle);
				row.createCell(2).setCellValue(reading.applyAsDouble(i));
				if (i == 1) {
					row.createCell(5).setCellValue(pod);
				}
			}
			return write(workbook, dir.resolve(pod + ".xlsx"));
		}
	}

	private static Path write(XSSFWorkbook workbook, Path file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			workbook.write(out);
		}
		return file;
	}
}
