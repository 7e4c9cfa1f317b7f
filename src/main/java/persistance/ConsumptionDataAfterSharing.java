package persistance;

import java.sql.Date;
import java.sql.Time;

/**
 * 
 * @description Classe ConsumptionDataAfterSharing
 * 
 * Cette classe représente un élément de la liste de consommation après le partage 
 * des énergies.
 * 
 */
public class ConsumptionDataAfterSharing {

	/**
	 * One interval of a consumer's supply after sharing, split into energy from the community and
	 * energy from the public network. No check ties these two values to each other or to a
	 * ConsumptionData value. Nulls are accepted as given, and getters return the stored Date and
	 * Time objects.
	 */
	private String consumerPodNumber;
	private Date date;
	private Time startTime;
	private Double energyCommunity;
	private Double energyNetwork;
	
	/**
	 * 
	 * @description Constructeur de la classe ConsumptionDataAfterSharing
	 * 
	 * Ce constructeur permet de créer un objet corrrespondant à une donnée de consommation 
	 * après le partage.
	 * 
	 * @param consumerPodNumber 	Le numéro du point de livraison du consommateur
	 * @param date 					La date 
	 * @param startTime 			L'heure de départ
	 * @param energyCommunity 		L'énergie fournie par la communauté au consommateur
	 * @param energyNetwork 		L'énergie fournie par le réseau public au consommateur
	 */
	public ConsumptionDataAfterSharing(String consumerPodNumber, Date date, Time startTime, Double energyCommunity,
			Double energyNetwork) {
		this.consumerPodNumber = consumerPodNumber;
		this.date = date;
		this.startTime = startTime;
		this.energyCommunity = energyCommunity;
		this.energyNetwork = energyNetwork;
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

	public Double getEnergyCommunity() {
		return energyCommunity;
	}

	public Double getEnergyNetwork() {
		return energyNetwork;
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

	public void setEnergyCommunity(Double energyCommunity) {
		this.energyCommunity = energyCommunity;
	}

	public void setEnergyNetwork(Double energyNetwork) {
		this.energyNetwork = energyNetwork;
	}
	
}
