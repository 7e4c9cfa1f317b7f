package computation;

import db.DatabaseConnection;

import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.widgets.ProgressBar;

import persistance.Consumer;
import persistance.ConsumptionDataAfterSharing;
import persistance.PDateTime;
import persistance.Producer;
import persistance.ProductionDataAfterSharing;

import ui.EnergeticCommunitiesSimulator;

/**
 * 
 * Providing methods to handle the sharing computation
 *
 */
public final class ComputeSharing {

	/** ArrayList of consumers */
	protected static ArrayList<Consumer> consumers;
	/** Iterator of consumers */
	private static Iterator<Consumer> itConsumers;
	/** ArrayList of producers */
	protected static ArrayList<Producer> producers;
	/** Iterator of producers */
	private static Iterator<Producer> itProducers;
	/** HashMap of consumption data */
	private static HashMap<Consumer, Double> consumptionData;
	/** HashMap of production data */
	private static HashMap<Producer, Double> productionData;

	/**
	 * Private constructor on this class
	 */
	private ComputeSharing()
	{
		// Throwing here keeps the class from being instantiated even through reflection, since
		// every member is static.
		throw new UnsupportedOperationException();
	}

	/**
	 * Carrying out the sharing computation of energy between the constraints set
	 * in input
	 *
	 * @param startDate
	 * @param endDate
	 * @param progressBar
	 */
	public static void compute(LocalDate startDate, LocalDate endDate, ProgressBar progressBar) {

		// Both lists are kept in static fields, so they are replaced on every call to compute.
		consumers = DatabaseConnection.getAllConsumers();
		producers = DatabaseConnection.getAllProducers();
		HashMap<Integer, ArrayList<Producer>> priorityProducers = DatabaseConnection.getPriorityProducersByPriority();
		HashMap<Integer, ArrayList<Consumer>> priorityConsumers = DatabaseConnection.getPriorityConsumersByPriority();
		ArrayList<Producer> nonPriorityProducers = DatabaseConnection.getNonPriorityProducers();
		// Percentage consumers are served after every priority tier and before the prorata step,
		// in the order of this list.
		ArrayList<Consumer> percentageConsumers = DatabaseConnection.getPercentageConsumers();
		boolean prorataEnabled = true;

		itConsumers = consumers.iterator();
		while(itConsumers.hasNext()) {
			Consumer consumer = itConsumers.next();
			// A single consumer with prorata 0 switches the whole run to the priority-by-producer
			// branch below for every period. Any other value leaves prorataEnabled unchanged.
			if(consumer.getProrata()==0)   // if the value of prorata is 0, then it means that prorata sharing is disabled
			{
				prorataEnabled = false;
			}
		}

		// The count starts at 1, so after the last period the selection equals the number of
		// periods processed.
		int currentRecord = 1;
		int nbRecords = DatabaseConnection.getNumberPeriods(startDate, endDate);
		progressBar.setVisible(true);


		// All rows written for all periods belong to this one transaction, which is closed after
		// the last period.
		DatabaseConnection.startTransaction();

		// The loop walks the periods returned by getPeriods from startDate to endDate, the same
		// periods that nbRecords counts for the progress bar.
		Iterator<PDateTime> itPeriods = DatabaseConnection.getPeriods().iterator();
		while(itPeriods.hasNext()) {
			PDateTime period = itPeriods.next();
			LocalDate periodDate = LocalDate.parse(period.getDate());
			if(periodDate.isBefore(startDate) || periodDate.isAfter(endDate)) {
				continue;
			}
			Date currentDate = Date.valueOf(period.getDate());
			Time currentTime = Time.valueOf(period.getTime());
			// These maps are keyed by the Consumer and Producer objects. The four result maps
			// below are keyed by pod number, so two entries with the same pod number share one
			// result.
			consumptionData = DatabaseConnection.getConsumptionData(consumers, currentDate, currentTime);  // produces a HashMap of consumers and their energy consumed in the current period (currentDate, currentTime)
			productionData = DatabaseConnection.getProductionData(producers, currentDate, currentTime);    // produces a HashMap of producers and their energy produced in the current period (currentDate, currentTime)

			// HashMap that stores the energy a consumer gets form the network
			HashMap<String, Double> consumptionFromNetwork = new HashMap<String, Double>();
			// HashMap that stores the energy a consumer gets from the community (from this network I mean)
			HashMap<String, Double> consumptionFromCommunity = new HashMap<String, Double>();
			// HashMap that stores the energy a producer gives to the network
			HashMap<String, Double> productionToNetwork = new HashMap<String, Double>();
			// HashMap that stores the energy a producer gives to the community (to this network I mean)
			HashMap<String, Double> productionToCommunity = new HashMap<String, Double>();

			// prorataEnabled is fixed before the loop, so every period of one run uses the same
			// branch.
			if(prorataEnabled)
			{
				// econs is the total energy consumed, eprod the total energy produced
				double econs = 0.0;
				for (Map.Entry<Consumer, Double> mapEntry : consumptionData.entrySet()) {
					econs += mapEntry.getValue();
				}
				double eprod = 0.0;
				for (Map.Entry<Producer, Double> mapEntry : productionData.entrySet()) {
					eprod += mapEntry.getValue();
				}

				// When production covers consumption, every consumer is fully served by the
				// community, so only the producers' split has to be worked out. Otherwise every
				// producer is fully used, and only the consumers' split has to be worked out.
				if(eprod >= econs)
				{

					itConsumers = consumers.iterator();
					while(itConsumers.hasNext()){
						Consumer consumer = itConsumers.next();
						consumptionFromNetwork.put(consumer.getPodNumber(), 0.0);   // put 0 because the consumers will receive no energy from the network
						// The consumption is read again per consumer rather than taken from
						// consumptionData.
						consumptionFromCommunity.put(consumer.getPodNumber(), DatabaseConnection.getConsumptionData(consumer, currentDate, currentTime));  // put their current consumption, because of this all the consumption is coming from the community
					}

					itProducers = producers.iterator();
					while(itProducers.hasNext()) {
						Producer producer = itProducers.next();
						productionToNetwork.put(producer.getPodNumber(), DatabaseConnection.getProductionData(producer, currentDate, currentTime));  // put their current production, all of it starts out going toward the network
						productionToCommunity.put(producer.getPodNumber(), 0.0);  // put 0 because the producers didn't give any energy to the community
					}

					// First endow the priority consumers of the different priorities.
					Iterator<Entry<Integer, ArrayList<Producer>>> itPriorityProducers = priorityProducers.entrySet().iterator();
					while(itPriorityProducers.hasNext()) {
						Entry<Integer, ArrayList<Producer>> mapEntry = itPriorityProducers.next();
						double totalEnergyAvailable = 0.0;  // total amount of energy produced by the producers with the current priority
						itProducers = mapEntry.getValue().iterator();
						while(itProducers.hasNext()) {
							Producer priorityProducer = itProducers.next();
							if(productionToNetwork.get(priorityProducer.getPodNumber())>0) {
								totalEnergyAvailable += productionToNetwork.get(priorityProducer.getPodNumber());
							}
						}
						double totalEnergyTransfered = 0.0;   // total amount of energy distributed/transferred to the community
						// if the total amount of energy produced is equal or lower to the amount consumed in the community
						if(totalEnergyAvailable <= econs){
							itProducers = mapEntry.getValue().iterator();
							while(itProducers.hasNext()) {
								Producer priorityProducer = itProducers.next();
								double energyAvailable = productionToNetwork.get(priorityProducer.getPodNumber());  // amount of energy given by the current producer
								productionToNetwork.put(priorityProducer.getPodNumber(), 0.0);   // put productionToNetwork to 0 because all the energy goes toward the community
								productionToCommunity.put(priorityProducer.getPodNumber(), energyAvailable);  // put productionToCommunity to the equivalent of the energy produced by the producer
								totalEnergyTransfered += energyAvailable;
							}
						}
						// if the total amount of energy produced is greater to the amount consumed in the community
						else{
							itProducers = mapEntry.getValue().iterator();
							while(itProducers.hasNext()) {
								Producer priorityProducer = itProducers.next();
								double energyAvailable = productionToNetwork.get(priorityProducer.getPodNumber()); // amount of energy given by the current producer
								if(totalEnergyAvailable > 0) {
									// Each producer gives econs in proportion to its output. For
									// example, outputs of 6 and 4 with econs 5 give 3 and 2 to the
									// community, leaving 3 and 2 for the network.
									double percentage = energyAvailable / totalEnergyAvailable;
									double energyTransfered = econs * percentage;
									double remainingEnergyToNetwork = productionToNetwork.get(priorityProducer.getPodNumber()) - energyTransfered;
									double newProductionToCommunity = productionToCommunity.get(priorityProducer.getPodNumber()) + energyTransfered;
									productionToCommunity.put(priorityProducer.getPodNumber(), newProductionToCommunity);
									productionToNetwork.put(priorityProducer.getPodNumber(), remainingEnergyToNetwork);
									totalEnergyTransfered += newProductionToCommunity;
								}
							}
						}
						// Later priority groups only compete for the consumption that earlier
						// groups left uncovered. This relies on the map's iteration order for the
						// priority order.
						econs -= totalEnergyTransfered;  // subtract the amount of the transfered energy to econs
					}

					double totalEnergyAvailable = 0.0;
					// now we are computing the respective percentages of energy each producer can give to the community
					if(econs > 0.0) {   // if econs greater to 0 then there is some energy left to be endowed to other consumers from the community
						itProducers = producers.iterator();
						while(itProducers.hasNext()) {
							Producer producer = itProducers.next();
							if(productionToNetwork.get(producer.getPodNumber())>0) {
								totalEnergyAvailable += productionToNetwork.get(producer.getPodNumber());
							}
						}
						itProducers = producers.iterator();
						while(itProducers.hasNext()) {
							Producer producer = itProducers.next();
							if(productionToNetwork.get(producer.getPodNumber())>0) {
								double energyAvailable = productionToNetwork.get(producer.getPodNumber());
								if(totalEnergyAvailable > 0) {
									double percentage = energyAvailable / totalEnergyAvailable;
									double energyTransfered = econs * percentage;
									double remainingEnergyToNetwork = productionToNetwork.get(producer.getPodNumber()) - energyTransfered;
									double newProductionToCommunity = productionToCommunity.get(producer.getPodNumber()) + energyTransfered;
									productionToCommunity.put(producer.getPodNumber(), newProductionToCommunity);
									productionToNetwork.put(producer.getPodNumber(), remainingEnergyToNetwork);
								}
							}
						}
					}
					// end proportional/prorata sharing -----------------------------------------------------------------------------
				}
				else {

					// eprod < econs
					itProducers = producers.iterator();
					while(itProducers.hasNext()){
						Producer producer = itProducers.next();
						productionToNetwork.put(producer.getPodNumber(), 0.0);  // put 0 because the producers will give no energy to the network
						productionToCommunity.put(producer.getPodNumber(), DatabaseConnection.getProductionData(producer, currentDate, currentTime));  // put their current production, because of this all the production is going toward the community
					}

					itConsumers = consumers.iterator();
					while(itConsumers.hasNext()) {
						Consumer consumer = itConsumers.next();
						consumptionFromNetwork.put(consumer.getPodNumber(), DatabaseConnection.getConsumptionData(consumer, currentDate, currentTime));   // put their current consumption, because of this all the consumption is coming from the network
						consumptionFromCommunity.put(consumer.getPodNumber(), 0.0);  // put 0 because the consumers receive no energy from the community
					}

					// We first endow the priority consumers of the different priorities.
					Iterator<Entry<Integer, ArrayList<Consumer>>> itPriorityConsumers = priorityConsumers.entrySet().iterator();
					while(itPriorityConsumers.hasNext()) {
						Entry<Integer, ArrayList<Consumer>> mapEntry = itPriorityConsumers.next();
						double totalEnergyNeeded = 0.0;
						itConsumers = mapEntry.getValue().iterator();
						while(itConsumers.hasNext()) {
							Consumer priorityConsumer = itConsumers.next();
							// Every priority and percentage consumer must also be in consumers.
							// Otherwise get returns null and unboxing it throws a
							// NullPointerException.
							if(consumptionFromNetwork.get(priorityConsumer.getPodNumber())>0) {
								totalEnergyNeeded += consumptionFromNetwork.get(priorityConsumer.getPodNumber());
							}
						}

						double totalEnergyReceived = 0.0;
						// If this priority group needs no more than what is still produced, each
						// member is fully covered from the community.
						if(totalEnergyNeeded <= eprod) {
							itConsumers = mapEntry.getValue().iterator();
							while(itConsumers.hasNext()) {
								Consumer priorityConsumer = itConsumers.next();
								double energyNeeded = consumptionFromNetwork.get(priorityConsumer.getPodNumber());
								consumptionFromNetwork.put(priorityConsumer.getPodNumber(), 0.0);
								double newConsumptionFromCommunity = consumptionFromCommunity.get(priorityConsumer.getPodNumber()) + energyNeeded;
								consumptionFromCommunity.put(priorityConsumer.getPodNumber(), newConsumptionFromCommunity);
								totalEnergyReceived += energyNeeded;
							}
						}
						else {
							itConsumers = mapEntry.getValue().iterator();
							while(itConsumers.hasNext()) {
								Consumer priorityConsumer = itConsumers.next();
								double energyNeeded = consumptionFromNetwork.get(priorityConsumer.getPodNumber());
								if(totalEnergyNeeded > 0) {
									// Each consumer gets eprod in proportion to its need. For
									// example, needs of 3 and 1 with eprod 2 give 1.5 and 0.5 from
									// the community.
									double percentage = energyNeeded / totalEnergyNeeded;
									double energyReceived = eprod * percentage;
									double newConsumptionFromNetwork = consumptionFromNetwork.get(priorityConsumer.getPodNumber()) - energyReceived;
									consumptionFromNetwork.put(priorityConsumer.getPodNumber(), newConsumptionFromNetwork);
									double newConsumptionFromCommunity = consumptionFromCommunity.get(priorityConsumer.getPodNumber()) + energyReceived;
									consumptionFromCommunity.put(priorityConsumer.getPodNumber(), newConsumptionFromCommunity);
									totalEnergyReceived += energyReceived;
								}
							}
						}
						// Later priority groups and the percentage consumers only draw on what
						// earlier groups left.
						eprod -= totalEnergyReceived;
					}

					double usedEnergy = 0.0;
					// Then endow the percentage consumers.
					if(eprod > 0) {  // some energy left after endowing the priority consumers then computes for the percentage consumers
						Iterator<Consumer> itPercentageConsumers = percentageConsumers.iterator();
						while(itPercentageConsumers.hasNext())
						{
							Consumer percentageConsumer = itPercentageConsumers.next();
							double energyNeeded = consumptionFromNetwork.get(percentageConsumer.getPodNumber());
							// The percentage is out of 100 and applies to the production left
							// after the priority consumers. For example, eprod 40 at 25 gives at
							// most 10. Each percentage consumer takes from the same eprod, because
							// eprod is only reduced after this loop.
							double energyAvailable = eprod * percentageConsumer.getPercentage()/ 100.0;
							if(energyNeeded <= energyAvailable)
							{
								double newConsumptionFromCommunity = consumptionFromCommunity.get(percentageConsumer.getPodNumber()) + energyNeeded;
								consumptionFromCommunity.put(percentageConsumer.getPodNumber(), newConsumptionFromCommunity);
								consumptionFromNetwork.put(percentageConsumer.getPodNumber(), 0.0);
								usedEnergy += energyNeeded;
							}
							else
							{
								double newConsumptionFromCommunity = consumptionFromCommunity.get(percentageConsumer.getPodNumber()) + energyAvailable;
								consumptionFromCommunity.put(percentageConsumer.getPodNumber(), newConsumptionFromCommunity);
								double newConsumptionFromNetwork = energyNeeded - energyAvailable;
								consumptionFromNetwork.put(percentageConsumer.getPodNumber(), newConsumptionFromNetwork);
								usedEnergy += energyAvailable;
							}
						}
					}
					// end percentage sharing --------------------------------------------------------------------------------


					eprod -= usedEnergy;
					Double remainingEnergyToShare = eprod;
					double totalEnergyNeeded = 0.0;
					// compute the prorata sharing
					// first compute the total energy that consumer needs from the network
					itConsumers = consumers.iterator();
					while(itConsumers.hasNext()) {
						Consumer consumer = itConsumers.next();
						if(consumptionFromNetwork.get(consumer.getPodNumber()) > 0) {
							totalEnergyNeeded += consumptionFromNetwork.get(consumer.getPodNumber());
						}
					}
					// for each consumer, calculate the percentage of the total energy needed to give energy in a proportional/prorata manner
					itConsumers = consumers.iterator();
					// The loop also stops once remainingEnergyToShare reaches zero or below.
					// Consumers later in the list then keep their whole remaining need on the
					// network.
					while(itConsumers.hasNext() && remainingEnergyToShare > 0) {
						Consumer consumer = itConsumers.next();
						if(consumptionFromNetwork.get(consumer.getPodNumber()) > 0) {
							double energyNeeded = consumptionFromNetwork.get(consumer.getPodNumber());
							if(totalEnergyNeeded > 0) {
								double percentage = energyNeeded / totalEnergyNeeded;
								// eprod already excludes the energy used by the percentage
								// consumers, so this share covers only the remainder. For example,
								// needs of 4 and 6 with eprod 5 give 2 and 3.
								double energyReceived = eprod * percentage;
								remainingEnergyToShare -= energyReceived;
								double newConsumptionFromCommunity = consumptionFromCommunity.get(consumer.getPodNumber()) + energyReceived;
								consumptionFromCommunity.put(consumer.getPodNumber(), newConsumptionFromCommunity);
								double newConsumptionFromNetwork = consumptionFromNetwork.get(consumer.getPodNumber()) - energyReceived;
								consumptionFromNetwork.put(consumer.getPodNumber(), newConsumptionFromNetwork);
							}
						}
					}
					//  end proportional/prorata sharing --------------------------------------------------------------------
				}
			}
			else
			{
				// This branch starts from the opposite assumption, with all output going to the
				// network and all need coming from it. Each step then moves energy to the
				// community.
				itProducers = producers.iterator();
				while(itProducers.hasNext()){
					Producer producer = itProducers.next();
					productionToNetwork.put(producer.getPodNumber(), DatabaseConnection.getProductionData(producer, currentDate, currentTime));  // put their current production, all of it starts out going toward the network
					productionToCommunity.put(producer.getPodNumber(), 0.0);  // put 0 because the producers didn't give any energy to the community
				}

				itConsumers = consumers.iterator();
				while(itConsumers.hasNext()) {
					Consumer consumer = itConsumers.next();
					consumptionFromNetwork.put(consumer.getPodNumber(), DatabaseConnection.getConsumptionData(consumer, currentDate, currentTime));   // put their current consumption, because of this all the consumption is coming from the network
					consumptionFromCommunity.put(consumer.getPodNumber(), 0.0);  // put 0 because the consumers receive no energy from the community
				}

				// We first endow the priority consumers of the different priorities, each priority have its own share
				Iterator<Entry<Integer, ArrayList<Producer>>> itPriorityProducers = priorityProducers.entrySet().iterator();
				while(itPriorityProducers.hasNext()) {
					// share between priority producers and priority consumers
					Entry<Integer, ArrayList<Producer>> mapEntryProducers = itPriorityProducers.next();
					double totalEnergyAvailable = 0.0;
					itProducers = mapEntryProducers.getValue().iterator();
					while(itProducers.hasNext()) {
						Producer priorityProducer = itProducers.next();
						if(productionToNetwork.get(priorityProducer.getPodNumber())>0) {
							totalEnergyAvailable += productionToNetwork.get(priorityProducer.getPodNumber());
						}
					}
					double totalEnergyReceivedPriority = 0.0;
					Iterator<Entry<Integer, ArrayList<Consumer>>> itPriorityConsumers = priorityConsumers.entrySet().iterator();
					while(itPriorityConsumers.hasNext()) {
						Entry<Integer, ArrayList<Consumer>> mapEntryConsumers = itPriorityConsumers.next();
						double totalEnergyNeeded = 0.0;
						itConsumers = mapEntryConsumers.getValue().iterator();
						while(itConsumers.hasNext()) {
							Consumer priorityConsumer = itConsumers.next();
							// Every value is summed as stored, with no check for positive values
							// as in the other totals.
							totalEnergyNeeded += consumptionFromNetwork.get(priorityConsumer.getPodNumber());   // add all the energy needed for all the consumers with the current priority
						}
						// Each consumer priority is compared against what earlier consumer
						// priorities left of the group's output.
						double energyLeft = totalEnergyAvailable - totalEnergyReceivedPriority;
						if(totalEnergyNeeded <= energyLeft) {   // have energy to share total energy needed
							itConsumers = mapEntryConsumers.getValue().iterator();
							while(itConsumers.hasNext()) {
								Consumer priorityConsumer = itConsumers.next();
								double energyNeeded = consumptionFromNetwork.get(priorityConsumer.getPodNumber());   // for the current priority consumer, put its energy needed
								consumptionFromNetwork.put(priorityConsumer.getPodNumber(), 0.0);   // all the energy needed is going to be given now, so update consumptionFromNetwork to 0
								double newConsumptionFromCommunity = consumptionFromCommunity.get(priorityConsumer.getPodNumber()) + energyNeeded;   // update consumptionFromCommunity to its current consumption because here the energy needed was equivalent of the energy given to the consumer
								consumptionFromCommunity.put(priorityConsumer.getPodNumber(), newConsumptionFromCommunity);
								totalEnergyReceivedPriority += energyNeeded;   // energy received by the consumers
							}
						}
						else {
							// all the produced energy received by the current priority is exhausted by the consumers with the current priority
							itConsumers = mapEntryConsumers.getValue().iterator();
							while (itConsumers.hasNext()){
								Consumer priorityConsumer = itConsumers.next();
								double energyNeeded = consumptionFromNetwork.get(priorityConsumer.getPodNumber());   // put the energy needed for the current priority consumer
								if(totalEnergyNeeded > 0) {
									// share percentage depending of the energy needed for the current priority consumer
									double percentage = energyNeeded / totalEnergyNeeded;
									// Each consumer gets the output left in proportion to its
									// need. For example, needs of 6 and 2 with 4 left give 3
									// and 1.
									double energyReceived = energyLeft * percentage;
									double newConsumptionFromNetwork = consumptionFromNetwork.get(priorityConsumer.getPodNumber()) - energyReceived;   // the network lose the amount of its energy given to the consumer
									consumptionFromNetwork.put(priorityConsumer.getPodNumber(), newConsumptionFromNetwork);
									double newConsumptionFromCommunity = consumptionFromCommunity.get(priorityConsumer.getPodNumber()) + energyReceived;  // increase the current consumption from the community by the amount of energy received
									consumptionFromCommunity.put(priorityConsumer.getPodNumber(), newConsumptionFromCommunity);
									totalEnergyReceivedPriority += energyReceived;
								}
							}
						}
					}
					itProducers = mapEntryProducers.getValue().iterator();
					while(itProducers.hasNext()) {
						Producer priorityProducer = itProducers.next();
						double energyAvailable = productionToNetwork.get(priorityProducer.getPodNumber());  // store the energy available for the current priority producer
						if(totalEnergyAvailable > 0) {
							// share depending on the percentage of the energy the current producer produces
							double percentage = energyAvailable / totalEnergyAvailable;
							// The energy handed to consumers is charged back to the group's
							// producers in proportion to their output. For example, outputs of 3
							// and 1 with 2 received charge 1.5 and 0.5.
							double energyTransfered = totalEnergyReceivedPriority * percentage;   // energy received by the consumers from the current priority producer
							double remainingEnergyToNetwork = productionToNetwork.get(priorityProducer.getPodNumber()) - energyTransfered;   // the producer give a part of its energy to the community and the rest to the network
							double newProductionToCommunity = productionToCommunity.get(priorityProducer.getPodNumber()) + energyTransfered;   // update the quantity of energy the current producer gives to the community
							productionToCommunity.put(priorityProducer.getPodNumber(), newProductionToCommunity);
							productionToNetwork.put(priorityProducer.getPodNumber(), remainingEnergyToNetwork);
						}
					}
					// Now the percentage consumers
					totalEnergyAvailable -= totalEnergyReceivedPriority;   // subtract the amount of energy shared between producers and consumers from the total energy available to share

					double totalEnergyReceivedPercentage = 0.0;
					Iterator<Consumer> itPercentageConsumers = percentageConsumers.iterator();
					while(itPercentageConsumers.hasNext())
					{
						Consumer percentageConsumer = itPercentageConsumers.next();
						double energyNeeded = consumptionFromNetwork.get(percentageConsumer.getPodNumber());
						// The percentage is taken of this group's leftover, so a percentage
						// consumer draws a share from every producer group in turn.
						double energyAvailable = totalEnergyAvailable * percentageConsumer.getPercentage()/ 100.0;
						// if the current percentage consumer need less energy than he could actually receive
						if(energyNeeded <= energyAvailable)
						{
							double newConsumptionFromCommunity = consumptionFromCommunity.get(percentageConsumer.getPodNumber()) + energyNeeded;
							consumptionFromCommunity.put(percentageConsumer.getPodNumber(), newConsumptionFromCommunity);
							consumptionFromNetwork.put(percentageConsumer.getPodNumber(), 0.0);
							totalEnergyReceivedPercentage += energyNeeded;
						}
						else
						{
							// the current percentage consumer need more energy
							double newConsumptionFromCommunity = consumptionFromCommunity.get(percentageConsumer.getPodNumber()) + energyAvailable;  // increase the quantity of energy received by the current percentage consumer
							consumptionFromCommunity.put(percentageConsumer.getPodNumber(), newConsumptionFromCommunity);
							double newConsumptionFromNetwork = energyNeeded - energyAvailable;
							consumptionFromNetwork.put(percentageConsumer.getPodNumber(), newConsumptionFromNetwork);
							totalEnergyReceivedPercentage += energyAvailable;
						}
					}
					// again, sharing between priority producers and percentage consumers
					itProducers = mapEntryProducers.getValue().iterator();
					while(itProducers.hasNext()) {
						Producer priorityProducer = itProducers.next();
						double energyAvailable = productionToNetwork.get(priorityProducer.getPodNumber());
						// The producer's remaining output and the group total have both been
						// reduced by the same proportional charge. When every producer in the
						// group had positive output, this ratio is still its original share.
						if(totalEnergyAvailable > 0) {
							double percentage = energyAvailable / totalEnergyAvailable;
							double energyTransfered = totalEnergyReceivedPercentage * percentage;
							double remainingEnergyToNetwork = productionToNetwork.get(priorityProducer.getPodNumber()) - energyTransfered;
							double newProductionToCommunity = productionToCommunity.get(priorityProducer.getPodNumber()) + energyTransfered;
							productionToCommunity.put(priorityProducer.getPodNumber(), newProductionToCommunity);
							productionToNetwork.put(priorityProducer.getPodNumber(), remainingEnergyToNetwork);
						}
					}
					totalEnergyAvailable -= totalEnergyReceivedPercentage;
					// again, prorata sharing between consumers --------------------------------------------------------------------
					double totalEnergyReceivedProrata = 0.0;
					// Only consumers with prorata 1 take part in this prorata step. Any other
					// value keeps them out even when they still need energy.
					if(totalEnergyAvailable > 0) {
						double totalEnergyNeeded = 0.0;
						itConsumers = consumers.iterator();
						while(itConsumers.hasNext()) {
							Consumer consumer = itConsumers.next();
							if(consumptionFromNetwork.get(consumer.getPodNumber()) > 0)
							{
								if(consumer.getProrata() == 1) {  // if the parameter prorata is enabled for the current consumer
									totalEnergyNeeded += consumptionFromNetwork.get(consumer.getPodNumber());
								}
							}
						}
						itConsumers = consumers.iterator();
						while(itConsumers.hasNext()) {
							Consumer consumer = itConsumers.next();
							if(consumptionFromNetwork.get(consumer.getPodNumber()) > 0)
							{
								if(consumer.getProrata() == 1) {
									double energyNeeded = consumptionFromNetwork.get(consumer.getPodNumber());
									if(totalEnergyNeeded > 0) {
										double percentage = energyNeeded / totalEnergyNeeded;
										double energyReceived = totalEnergyAvailable * percentage;
										// A proportional share can exceed the need when other
										// consumers have already been covered. The consumer is
										// then capped at its need, and the excess stays with the
										// producers.
										if(energyReceived > energyNeeded) {  // energyReceived could be higher to energyNeeded but that's not fair
											double newConsumptionFromCommunity = consumptionFromCommunity.get(consumer.getPodNumber()) + energyNeeded;
											consumptionFromCommunity.put(consumer.getPodNumber(), newConsumptionFromCommunity);
											consumptionFromNetwork.put(consumer.getPodNumber(), 0.0);
											totalEnergyReceivedProrata += energyNeeded;
										}
										else {
											double newConsumptionFromCommunity = consumptionFromCommunity.get(consumer.getPodNumber()) + energyReceived;
											consumptionFromCommunity.put(consumer.getPodNumber(), newConsumptionFromCommunity);
											double newConsumptionFromNetwork = consumptionFromNetwork.get(consumer.getPodNumber()) - energyReceived;
											consumptionFromNetwork.put(consumer.getPodNumber(), newConsumptionFromNetwork);
											totalEnergyReceivedProrata += energyReceived;
										}
									}
								}
							}
						}
						// The producers are charged only for what the prorata consumers took, not
						// for the whole leftover.
						itProducers = mapEntryProducers.getValue().iterator();
						while(itProducers.hasNext()) {
							Producer priorityProducer = itProducers.next();
							double energyAvailable = productionToNetwork.get(priorityProducer.getPodNumber());
							if(totalEnergyAvailable > 0) {
								double percentage = energyAvailable / totalEnergyAvailable;
								double energyTransfered = totalEnergyReceivedProrata * percentage;
								double remainingEnergyToNetwork = productionToNetwork.get(priorityProducer.getPodNumber()) - energyTransfered;
								double newProductionToCommunity = productionToCommunity.get(priorityProducer.getPodNumber()) + energyTransfered;
								productionToCommunity.put(priorityProducer.getPodNumber(), newProductionToCommunity);
								productionToNetwork.put(priorityProducer.getPodNumber(), remainingEnergyToNetwork);
							}
						}
					}
				}
				// Now share with the non priority producers
				double totalEnergyAvailable = 0.0;
				Iterator<Producer> itNonPriorityProducers = nonPriorityProducers.iterator();
				while(itNonPriorityProducers.hasNext()){
					Producer nonPriorityProducer = itNonPriorityProducers.next();
					// The non-priority producers are pooled as one group, and the pool is summed
					// without the positive-value check used for the priority groups.
					totalEnergyAvailable += productionToNetwork.get(nonPriorityProducer.getPodNumber());  // add all the non priority producers together
				}
				if(totalEnergyAvailable > 0) {
					// share with the priority consumers
					double totalEnergyReceivedPriority = 0.0;
					Iterator<Entry<Integer, ArrayList<Consumer>>> itPriorityConsumers = priorityConsumers.entrySet().iterator();
					while(itPriorityConsumers.hasNext()) {
						Entry<Integer, ArrayList<Consumer>> mapEntryConsumers = itPriorityConsumers.next();
						double totalEnergyNeeded = 0.0;
						itConsumers = mapEntryConsumers.getValue().iterator();
						while(itConsumers.hasNext()) {
							Consumer priorityConsumer = itConsumers.next();
							totalEnergyNeeded += consumptionFromNetwork.get(priorityConsumer.getPodNumber());
						}
						// As above, each consumer priority is compared against what earlier
						// consumer priorities left of the non-priority pool.
						double energyLeft = totalEnergyAvailable - totalEnergyReceivedPriority;
						if(totalEnergyNeeded <= energyLeft) {
							itConsumers = mapEntryConsumers.getValue().iterator();
							while(itConsumers.hasNext()) {
								Consumer priorityConsumer = itConsumers.next();
								double energyNeeded = consumptionFromNetwork.get(priorityConsumer.getPodNumber());
								consumptionFromNetwork.put(priorityConsumer.getPodNumber(), 0.0);
								double newConsumptionFromCommunity = consumptionFromCommunity.get(priorityConsumer.getPodNumber()) + energyNeeded;
								consumptionFromCommunity.put(priorityConsumer.getPodNumber(), newConsumptionFromCommunity);
								totalEnergyReceivedPriority += energyNeeded;
							}
						}
						else {
							itConsumers = mapEntryConsumers.getValue().iterator();
							while(itConsumers.hasNext()) {
								Consumer priorityConsumer = itConsumers.next();
								double energyNeeded = consumptionFromNetwork.get(priorityConsumer.getPodNumber());
								if(totalEnergyNeeded > 0) {
									double percentage = energyNeeded / totalEnergyNeeded;
									double energyReceived = energyLeft * percentage;
									double newConsumptionFromNetwork = consumptionFromNetwork.get(priorityConsumer.getPodNumber()) - energyReceived;
									consumptionFromNetwork.put(priorityConsumer.getPodNumber(), newConsumptionFromNetwork);
									double newConsumptionFromCommunity = consumptionFromCommunity.get(priorityConsumer.getPodNumber()) + energyReceived;
									consumptionFromCommunity.put(priorityConsumer.getPodNumber(), newConsumptionFromCommunity);
									totalEnergyReceivedPriority += energyReceived;
								}
							}
						}
					}
					itNonPriorityProducers = nonPriorityProducers.iterator();
					while(itNonPriorityProducers.hasNext()) {
						Producer nonPriorityProducer = itNonPriorityProducers.next();
						double energyAvailable = productionToNetwork.get(nonPriorityProducer.getPodNumber());
						if(totalEnergyAvailable > 0) {
							double percentage = energyAvailable / totalEnergyAvailable;
							// The same proportional charge-back is applied to the non-priority
							// producers. For example, pool outputs of 8 and 2 with 5 received
							// charge 4 and 1.
							double energyTransfered = totalEnergyReceivedPriority * percentage;
							double remainingEnergyToNetwork = productionToNetwork.get(nonPriorityProducer.getPodNumber()) - energyTransfered;
							double newProductionToCommunity = productionToCommunity.get(nonPriorityProducer.getPodNumber()) + energyTransfered;
							productionToCommunity.put(nonPriorityProducer.getPodNumber(), newProductionToCommunity);
							productionToNetwork.put(nonPriorityProducer.getPodNumber(), remainingEnergyToNetwork);
						}
					}
					totalEnergyAvailable -= totalEnergyReceivedPriority;
					// share with the percentage consumers
					double totalEnergyReceivedPercentage = 0.0;
					Iterator<Consumer> itPercentageConsumers = percentageConsumers.iterator();
					while(itPercentageConsumers.hasNext())
					{
						Consumer percentageConsumer = itPercentageConsumers.next();
						double energyNeeded = consumptionFromNetwork.get(percentageConsumer.getPodNumber());
						// The percentage is taken of the pool after the priority consumers, so
						// each percentage consumer can draw a second share here on top of its
						// share from the priority groups.
						double energyAvailable = totalEnergyAvailable * percentageConsumer.getPercentage()/ 100.0;
						if(energyNeeded <= energyAvailable)
						{
							double newConsumptionFromCommunity = consumptionFromCommunity.get(percentageConsumer.getPodNumber()) + energyNeeded;
							consumptionFromCommunity.put(percentageConsumer.getPodNumber(), newConsumptionFromCommunity);
							consumptionFromNetwork.put(percentageConsumer.getPodNumber(), 0.0);
							totalEnergyReceivedPercentage += energyNeeded;
						}
						else
						{
							double newConsumptionFromCommunity = consumptionFromCommunity.get(percentageConsumer.getPodNumber()) + energyAvailable;
							consumptionFromCommunity.put(percentageConsumer.getPodNumber(), newConsumptionFromCommunity);
							double newConsumptionFromNetwork = energyNeeded - energyAvailable;
							consumptionFromNetwork.put(percentageConsumer.getPodNumber(), newConsumptionFromNetwork);
							totalEnergyReceivedPercentage += energyAvailable;
						}
					}
					itNonPriorityProducers = nonPriorityProducers.iterator();
					while(itNonPriorityProducers.hasNext()) {
						Producer nonPriorityProducer = itNonPriorityProducers.next();
						double energyAvailable = productionToNetwork.get(nonPriorityProducer.getPodNumber());
						if(totalEnergyAvailable > 0) {
							double percentage = energyAvailable / totalEnergyAvailable;
							double energyTransfered = totalEnergyReceivedPercentage * percentage;
							double remainingEnergyToNetwork = productionToNetwork.get(nonPriorityProducer.getPodNumber()) - energyTransfered;
							double newProductionToCommunity = productionToCommunity.get(nonPriorityProducer.getPodNumber()) + energyTransfered;
							productionToCommunity.put(nonPriorityProducer.getPodNumber(), newProductionToCommunity);
							productionToNetwork.put(nonPriorityProducer.getPodNumber(), remainingEnergyToNetwork);
						}
					}
					totalEnergyAvailable -= totalEnergyReceivedPercentage;
					// share with the prorata consumers
					double totalEnergyReceivedProrata = 0.0;
					// The prorata step runs only when something is left in the pool. Only
					// consumers with prorata 1 take part.
					if(totalEnergyAvailable > 0) {
						double totalEnergyNeeded = 0.0;
						itConsumers = consumers.iterator();
						while(itConsumers.hasNext())
						{
							Consumer consumer = itConsumers.next();
							if(consumptionFromNetwork.get(consumer.getPodNumber()) > 0)
							{
								if(consumer.getProrata()==1)
								{
									totalEnergyNeeded += consumptionFromNetwork.get(consumer.getPodNumber());
								}
							}
						}
						itConsumers = consumers.iterator();
						while(itConsumers.hasNext()) {
							Consumer consumer = itConsumers.next();
							if(consumptionFromNetwork.get(consumer.getPodNumber()) > 0)
							{
								if(consumer.getProrata()==1)
								{
									double energyNeeded = consumptionFromNetwork.get(consumer.getPodNumber());
									if(totalEnergyNeeded > 0) {
										double percentage = energyNeeded / totalEnergyNeeded;
										double energyReceived = totalEnergyAvailable * percentage;
										// As in the priority-group step, the share is capped at
										// what the consumer still needs.
										if(energyReceived > energyNeeded)
										{
											double newConsumptionFromCommunity = consumptionFromCommunity.get(consumer.getPodNumber()) + energyNeeded;
											consumptionFromCommunity.put(consumer.getPodNumber(), newConsumptionFromCommunity);
											consumptionFromNetwork.put(consumer.getPodNumber(), 0.0);
											totalEnergyReceivedProrata += energyNeeded;
										}
										else
										{
											double newConsumptionFromCommunity = consumptionFromCommunity.get(consumer.getPodNumber()) + energyReceived;
											consumptionFromCommunity.put(consumer.getPodNumber(), newConsumptionFromCommunity);
											double newConsumptionFromNetwork = consumptionFromNetwork.get(consumer.getPodNumber()) - energyReceived;
											consumptionFromNetwork.put(consumer.getPodNumber(), newConsumptionFromNetwork);
											totalEnergyReceivedProrata += energyReceived;
										}
									}
								}
							}
						}
						itNonPriorityProducers = nonPriorityProducers.iterator();
						while(itNonPriorityProducers.hasNext()) {
							Producer nonPriorityProducer = itNonPriorityProducers.next();
							double energyAvailable = productionToNetwork.get(nonPriorityProducer.getPodNumber());
							if(totalEnergyAvailable > 0) {
								double percentage = energyAvailable / totalEnergyAvailable;
								double energyTransfered = totalEnergyReceivedProrata * percentage;
								double remainingEnergyToNetwork = productionToNetwork.get(nonPriorityProducer.getPodNumber()) - energyTransfered;
								double newProductionToCommunity = productionToCommunity.get(nonPriorityProducer.getPodNumber()) + energyTransfered;
								productionToCommunity.put(nonPriorityProducer.getPodNumber(), newProductionToCommunity);
								productionToNetwork.put(nonPriorityProducer.getPodNumber(), remainingEnergyToNetwork);
							}
						}
					}
				}
			}

			// Every consumer and producer was given an entry in all four maps in each branch, so
			// one row per pod and period is written, including zeros.
			itConsumers = consumers.iterator();
			while(itConsumers.hasNext())
			{
				Consumer consumer = itConsumers.next();
				DatabaseConnection.addConsumptionDataAfterSharing(new ConsumptionDataAfterSharing(consumer.getPodNumber(), currentDate, currentTime, consumptionFromCommunity.get(consumer.getPodNumber()), consumptionFromNetwork.get(consumer.getPodNumber())));
			}
			itProducers = producers.iterator();
			while(itProducers.hasNext()){
				Producer producer = itProducers.next();
				DatabaseConnection.addProductionDataAfterSharing(new ProductionDataAfterSharing(producer.getPodNumber(), currentDate, currentTime, productionToCommunity.get(producer.getPodNumber()), productionToNetwork.get(producer.getPodNumber())));
			}
			// The maximum is set again on each pass, so the bar's scale follows nbRecords even if
			// it was changed elsewhere.
			progressBar.setMaximum(nbRecords);
			progressBar.setSelection(currentRecord);
			currentRecord++;
		}
		// Closing the transaction here, after the loop, makes all periods' rows end together
		// rather than one by one.
		DatabaseConnection.closeTransaction(false);

		progressBar.setVisible(false);

		// update the tables in the report view and the chart view
		EnergeticCommunitiesSimulator.updateTables();
		EnergeticCommunitiesSimulator.updateChart();
	}
}
