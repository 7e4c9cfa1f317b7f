package persistance;

import java.sql.Date;
import java.sql.Time;

/**
 * 
 * @description Classe ConsumptionData
 * 
 * Cette classe représente un élément de la liste de consommation.
 * 
 */
public class ConsumptionData {

	/**
	 * One interval of a consumer's load profile: the delivery point number, the day, the interval
	 * start time and the measured value. Getters return the stored java.sql Date and Time objects,
	 * so changing a returned object changes this one.
	 */
	private String consumerPodNumber;
	private Date date;
	private Time startTime;
	private Double profileValue;
	
	/**
	 * 
	 * @description Constructeur de la classe ConsumptionData
	 * 
	 * Ce constructeur permet de créer un objet corrrespondant à une donnée de consommation.
	 * 
	 * @param consumerPodNumber 	Le numéro du point de livraison du consommateur
	 * @param date 					La date 
	 * @param startTime 			L'heure de départ
	 * @param profileValue			La consommation
	 */
	public ConsumptionData(String consumerPodNumber, Date date, Time startTime, Double profileValue) {
		this.consumerPodNumber = consumerPodNumber;
		this.date = date;
		this.startTime = startTime;
		this.profileValue = profileValue;
	}

	// Getters
	public String getConsumerPodNumber() {
		return consumerPodNumber;
	}
	
	public Date getDate() {
		return date;
	}
	
	public Time getStartTime() {
		return startTime;
	}
	
	public Double getProfileValue() {
		return profileValue;
	}

	// Setters
	public void setConsumerPodNumber(String consumerPodNumber) {
		this.consumerPodNumber = consumerPodNumber;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public void setProfileValue(Double profileValue) {
		this.profileValue = profileValue;
	}
	
}
