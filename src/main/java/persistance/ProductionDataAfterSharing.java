package persistance;

import java.sql.Date;
import java.sql.Time;

/**
 * 
 * @description Classe ProductionDataAfterSharing
 * 
 * Cette classe représente un élément de la liste de production après le partage 
 * des énergies.
 * 
 */
public class ProductionDataAfterSharing {

	/**
	 * One interval of a producer's output after sharing, split into energy used by the community
	 * and energy injected into the public network. No check ties these two values to each other or
	 * to a ProductionData value. Nulls are accepted as given, and getters return the stored Date
	 * and Time objects.
	 */
	private String producerPodNumber;
	private Date date;
	private Time startTime;
	private Double energyCommunity;
	private Double energyNetwork;
	
	/**
	 * 
	 * @description Constructeur de la classe ProductionDataAfterSharing
	 * 
	 * Ce constructeur permet de créer un objet corrrespondant à une donnée de production 
	 * après le partage.
	 * 
	 * @param producerPodNumber 	Le numéro du point de livraison du producteur
	 * @param date 					La date 
	 * @param startTime 			L'heure de départ
	 * @param energyCommunity 		L'énergie consommé par la communauté du producteur
	 * @param energyNetwork 		L'énergie injectée sur le réseau public par le producteur
	 */
	public ProductionDataAfterSharing(String producerPodNumber, Date date, Time startTime, Double energyCommunity,
			Double energyNetwork) {
		this.producerPodNumber = producerPodNumber;
		this.date = date;
		this.startTime = startTime;
		this.energyCommunity = energyCommunity;
		this.energyNetwork = energyNetwork;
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

	public Double getEnergyCommunity() {
		return energyCommunity;
	}

	public Double getEnergyNetwork() {
		return energyNetwork;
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

	public void setEnergyCommunity(Double energyCommunity) {
		this.energyCommunity = energyCommunity;
	}

	public void setEnergyNetwork(Double energyNetwork) {
		this.energyNetwork = energyNetwork;
	}
	

	
}
