package persistance;

import java.sql.Date;
import java.sql.Time;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * @description Classe Consumer
 * 
 * Cette classe représente un consommateur de la communauté énergétique.
 * 
 */
public class Consumer {

	/**
	 * A consumer: its delivery point number, its name, the period of its load curve, its sharing
	 * keys (priority, percentage, prorata) and the colour of its curves.
	 */
	private String podNumber;
	private String name;
	private Date startDate;
	private Time startTime;
	private Date endDate;
	private Time endTime;
	private int priority;
	private int percentage;
	private int prorata;
	private Color color;

	/**
	 * 
	 * @description Constructeur de la classe Consumer
	 * 
	 * Ce constructeur permet de créer un consommateur à partir des valeurs lues dans la base
	 * de données.
	 * 
	 * @param podNumber 	Le numéro du point de livraison
	 * @param name 			Le nom
	 * @param startDate 	La date de début ("yyyy-MM-dd")
	 * @param startTime 	L'heure de début ("HH:mm:ss")
	 * @param endDate 		La date de fin ("yyyy-MM-dd")
	 * @param endTime 		L'heure de fin ("HH:mm:ss")
	 * @param priority 		La priorité
	 * @param percentage 	Le pourcentage
	 * @param prorata 		Le prorata (1 activé, 0 désactivé)
	 * @param rgb 			La couleur sous la forme "r,g,b"
	 */
	public Consumer(String podNumber, String name, String startDate, String startTime, String endDate, String endTime,
			String priority, String percentage, String prorata, String rgb) {
		this(podNumber, name, Date.valueOf(startDate), Time.valueOf(startTime), Date.valueOf(endDate), Time.valueOf(endTime),
				Integer.parseInt(priority), Integer.parseInt(percentage), Integer.parseInt(prorata), toColor(rgb));
	}

	/**
	 * 
	 * @description Constructeur de la classe Consumer
	 * 
	 * Ce constructeur permet de créer un consommateur à partir de valeurs typées.
	 * 
	 * @param podNumber 	Le numéro du point de livraison
	 * @param name 			Le nom
	 * @param startDate 	La date de début
	 * @param startTime 	L'heure de début
	 * @param endDate 		La date de fin
	 * @param endTime 		L'heure de fin
	 * @param priority 		La priorité
	 * @param percentage 	Le pourcentage
	 * @param prorata 		Le prorata (1 activé, 0 désactivé)
	 * @param color 		La couleur
	 */
	public Consumer(String podNumber, String name, Date startDate, Time startTime, Date endDate, Time endTime,
			int priority, int percentage, int prorata, Color color) {
		this.podNumber = podNumber;
		this.name = name;
		this.startDate = startDate;
		this.startTime = startTime;
		this.endDate = endDate;
		this.endTime = endTime;
		this.priority = priority;
		this.percentage = percentage;
		this.prorata = prorata;
		this.color = color;
	}

	/**
	 * Builds the colour stored as "r,g,b" text in the database.
	 * @param rgb the colour as "r,g,b"
	 * @return the SWT colour
	 */
	static Color toColor(String rgb) {
		String[] colors = rgb.split(",");
		return new Color(Display.getDefault(), Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
	}

	// Getters
	public String getPodNumber() {
		return podNumber;
	}

	public String getName() {
		return name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Time getStartTime() {
		return startTime;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Time getEndTime() {
		return endTime;
	}

	public int getPriority() {
		return priority;
	}

	public int getPercentage() {
		return percentage;
	}

	public int getProrata() {
		return prorata;
	}

	public Color getColor() {
		return color;
	}

	// Setters
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setProrata(int prorata) {
		this.prorata = prorata;
	}

}
