package persistance;

import java.sql.Date;
import java.sql.Time;

/**
 * 
 * @description Classe ProductionData
 * 
 * Cette classe représente un élément de la liste de production.
 * 
 */
public class ProductionData {

	/**
	 * One interval of a producer's output profile. Getters return the stored java.sql Date and
	 * Time objects, so changing a returned object changes this one.
	 */
	private String producerPodNumber;
	private Date date;
	private Time startTime;
	private Double profileValue;
	
	/**
	 * 
	 * @description Constructeur de la classe ProductionData
	 * 
	 * Ce constructeur permet de créer un objet corrrespondant à une donnée de production.
	 * 
	 * @param consumerPodNumber 	Le numéro du point de livraison du producteur
	 * @param date 					La date 
	 * @param startTime 			L'heure de départ
	 * @param profileValue			La production
	 */
	public ProductionData(String consumerPodNumber, Date date, Time startTime, Double profileValue) {
		// The first argument, named consumerPodNumber, is stored as the producer's delivery point
		// number.
		this.producerPodNumber = consumerPodNumber;
		this.date = date;
		this.startTime = startTime;
		this.profileValue = profileValue;
	}

	// Getters
	public String getProducerPodNumber() {
		return producerPodNumber;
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
	public void setProducerPodNumber(String producerPodNumber) {
		this.producerPodNumber = producerPodNumber;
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
