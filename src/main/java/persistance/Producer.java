package persistance;

import java.sql.Date;
import java.sql.Time;

import org.eclipse.swt.graphics.Color;

/**
 * 
 * @description Classe Producer
 * 
 * Cette classe représente un producteur de la communauté énergétique.
 * 
 */
public class Producer {

	/**
	 * A producer: its delivery point number, its name, the period of its load curve, its
	 * priority and the colour of its curves.
	 */
	private String podNumber;
	private String name;
	private Date startDate;
	private Time startTime;
	private Date endDate;
	private Time endTime;
	private int priority;
	private Color color;

	/**
	 * 
	 * @description Constructeur de la classe Producer
	 * 
	 * Ce constructeur permet de créer un producteur à partir des valeurs lues dans la base
	 * de données.
	 * 
	 * @param podNumber 	Le numéro du point de livraison
	 * @param name 			Le nom
	 * @param startDate 	La date de début ("yyyy-MM-dd")
	 * @param startTime 	L'heure de début ("HH:mm:ss")
	 * @param endDate 		La date de fin ("yyyy-MM-dd")
	 * @param endTime 		L'heure de fin ("HH:mm:ss")
	 * @param priority 		La priorité
	 * @param rgb 			La couleur sous la forme "r,g,b"
	 */
	public Producer(String podNumber, String name, String startDate, String startTime, String endDate, String endTime,
			String priority, String rgb) {
		this(podNumber, name, Date.valueOf(startDate), Time.valueOf(startTime), Date.valueOf(endDate), Time.valueOf(endTime),
				Integer.parseInt(priority), Consumer.toColor(rgb));
	}

	/**
	 * 
	 * @description Constructeur de la classe Producer
	 * 
	 * Ce constructeur permet de créer un producteur à partir de valeurs typées.
	 * 
	 * @param podNumber 	Le numéro du point de livraison
	 * @param name 			Le nom
	 * @param startDate 	La date de début
	 * @param startTime 	L'heure de début
	 * @param endDate 		La date de fin
	 * @param endTime 		L'heure de fin
	 * @param priority 		La priorité
	 * @param color 		La couleur
	 */
	public Producer(String podNumber, String name, Date startDate, Time startTime, Date endDate, Time endTime,
			int priority, Color color) {
		this.podNumber = podNumber;
		this.name = name;
		this.startDate = startDate;
		this.startTime = startTime;
		this.endDate = endDate;
		this.endTime = endTime;
		this.priority = priority;
		this.color = color;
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

	public Color getColor() {
		return color;
	}

	// Setters
	public void setPriority(int priority) {
		this.priority = priority;
	}

}
