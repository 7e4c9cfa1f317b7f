package persistance;

/**
 * 
 * @description Classe PDateTime
 * 
 * Cette classe représente une période de 15 minutes : sa date et son heure de départ.
 * 
 */
public class PDateTime {

	/**
	 * The date as "yyyy-MM-dd" and the start time as "HH:mm:ss", as stored in the database.
	 */
	private String date;
	private String time;

	/**
	 * 
	 * @description Constructeur de la classe PDateTime
	 * 
	 * @param date 		La date ("yyyy-MM-dd")
	 * @param time 		L'heure de départ ("HH:mm:ss")
	 */
	public PDateTime(String date, String time) {
		this.date = date;
		this.time = time;
	}

	// Getters
	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

}
