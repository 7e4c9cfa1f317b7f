package db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.commons.lang3.time.DateUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import persistance.Consumer;
import persistance.ConsumptionData;
import persistance.ConsumptionDataAfterSharing;
import persistance.PDateTime;
import persistance.Producer;
import persistance.ProductionData;
import persistance.ProductionDataAfterSharing;

/**
 *	This class handle everything related to the database
 */
public class DatabaseConnection {
	
	private static final String dbPath = "ecs.db";
	private static Connection connection = null;
	private static Statement statement = null;
	private static DateTimeFormatter dateTimeFormat;

	public DatabaseConnection() {
		// Only static members are meant to be used; creating an instance always throws.
		throw new UnsupportedOperationException();
	}

	/**
	 *	Connection to the SQLite database
	 */
	public static void connect() {
		try {
			// Loads the SQLite JDBC driver before the URL is resolved. If the driver is missing or
			// the file cannot be opened, connection and statement keep their previous values.
			Class.forName("org.sqlite.JDBC");

			connection = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
			statement = connection.createStatement();
			// VACUUM rebuilds the file to reclaim space left by deleted rows.
			statement.executeUpdate("VACUUM;");

			// A first start in an empty folder creates the tables
			if (!statement.executeQuery("SELECT `name` FROM `sqlite_master` WHERE `type` = 'table' AND `name` = 'consumers'").next()) {
				createTables();
			}
		}
		catch (ClassNotFoundException | SQLException | IOException e) {}

		// Time format of the 15-minute periods
		dateTimeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");
	}

	/**
	 *	Creates the tables and fills the color tables, from the schema shipped in the resources
	 */
	private static void createTables() throws SQLException, IOException {
		try (InputStream schema = DatabaseConnection.class.getResourceAsStream("/schema.sql")) {
			for (String sql : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.replaceAll("--.*", "").isBlank()) {
					statement.executeUpdate(sql);
				}
			}
		}
	}

	/**
	 *	Close of the connection to the SQLite database
	 */
	public static void close() {
		// The connection is closed and reopened only to run VACUUM, then closed again. After
		// close() both fields hold closed objects, and connect() must run before further use.
		try {
			statement.close();
			connection.close();
			
			// Vacuum (retrieves free space in SQLite)
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
			statement = connection.createStatement();
			statement.executeUpdate("VACUUM;");
			statement.close();
			connection.close();
		}
		catch (SQLException e) {}
	}
	
	
	public static void startTransaction() {
		try {
			// Until closeTransaction runs, every statement on the shared connection belongs to one
			// transaction.
			connection.setAutoCommit(false);
		}
		catch (Exception e) {}
	}
	

	public static void closeTransaction(boolean error) {
		try {
			// Commits when no error was reported, otherwise rolls back everything since
			// startTransaction. Autocommit is restored either way.
			if(!error) {
				connection.commit();
			}
			else {
				connection.rollback();
			}
			connection.setAutoCommit(true);
		}
		catch (Exception e) {}
	}
	

	/**
	 * 	Method to get the result of a SELECT query
	 *	@param request query to send to the database
	 *	@return request result
	 */
	public static ResultSet query(String request) {
		ResultSet resultSet = null;

		try {
			// All plain queries share one Statement, and JDBC closes a Statement's open ResultSet
			// when that Statement runs again. A ResultSet from here must be fully read before the
			// next query() or statement.execute call. Returns null when the query fails.
			resultSet = statement.executeQuery(request);
		}
		catch (SQLException e) {}

		return resultSet;
	}
	
	
	//-------------
	// CONSUMPTION
	//-------------
	
	/**
	 * 	Adds a consumer to the database
	 *	@param con consumer to add to the database
	 */
	public static void addConsumer(Consumer con) {
		try {
			// VALUES without a column list binds by position, so the parameter order must follow
			// the column order of the consumers table.
			PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `consumers` VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			preparedStatement.setString(1, con.getPodNumber());
			preparedStatement.setString(2, con.getName());
			preparedStatement.setString(3, con.getStartDate().toString());
			preparedStatement.setString(4, con.getStartTime().toString());
			preparedStatement.setString(5, con.getEndDate().toString());
			preparedStatement.setString(6, con.getEndTime().toString());
			preparedStatement.setInt(7, con.getPriority());
			preparedStatement.setInt(8, con.getPercentage());
			preparedStatement.setInt(9, con.getProrata());
			// Color is stored as "r,g,b" text, the same form the color tables hold. removeConsumer
			// frees the color by exact string match.
			preparedStatement.setString(10, con.getColor().getRed()+","+con.getColor().getGreen()+","+con.getColor().getBlue());
			
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Updates a consumer from the database
	 *	@param con consumer to update from the database
	 */
	public static void updateConsumer(Consumer con) {
		try {
			// Only priority, percentage and prorata change; name, dates and color stay as stored.
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE `consumers` SET `priority` = ?, `percentage` = ?, `prorata` = ? WHERE `pod-number` = ?");
			preparedStatement.setInt(1, con.getPriority());
			preparedStatement.setInt(2, con.getPercentage());
			preparedStatement.setInt(3, con.getProrata());
			preparedStatement.setString(4, con.getPodNumber());
			
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}

	
	/**
	 * 	Gets all of the consumers stored in the database
	 *	@return all of the consumers stored in the database
	 */
	public static ArrayList<Consumer> getAllConsumers() {
		ArrayList<Consumer> consumers = new ArrayList<Consumer>();

		try {
			// Sorted by name, so callers get a stable display order.
			ResultSet resultSet = query("SELECT `pod-number`, `name`, `start-date`, `start-time`, `end-date`, `end-time`, `priority`, `percentage`, `prorata`, `rgb` FROM `consumers` ORDER BY `name` ASC");
			while (resultSet.next()) {
				consumers.add(new Consumer(resultSet.getString("pod-number"), resultSet.getString("name"), resultSet.getString("start-date"), resultSet.getString("start-time"), resultSet.getString("end-date"), resultSet.getString("end-time"), resultSet.getString("priority"), resultSet.getString("percentage"), resultSet.getString("prorata"), resultSet.getString("rgb")));		}
		} catch(SQLException e) {}

		return consumers;
	}
	
	/**
	 * 	Get all consumers for each priority from the database
	 *	@return all consumers for each priority from the database
	 */
	public static HashMap<Integer, ArrayList<Consumer>> getPriorityConsumersByPriority() {
		HashMap<Integer, ArrayList<Consumer>> priorityConsumers = new HashMap<Integer, ArrayList<Consumer>>();

		try {
			ResultSet resultSet = query("SELECT `pod-number`, `name`, `start-date`, `start-time`, `end-date`, `end-time`, `priority`, `percentage`, `prorata`, `rgb` FROM `consumers` WHERE `priority` != 0 ORDER BY `priority` ASC");
			int priority = 0;
			ArrayList<Consumer> consumers = new ArrayList<Consumer>();
			while (resultSet.next()) {
				int consumerPriority = Integer.parseInt(resultSet.getString("priority"));
				// Grouping relies on ORDER BY priority ASC: every increase in priority closes the
				// previous group and starts a new list. Zero serves as the "no group yet" marker,
				// which is why the query excludes priority 0. For priorities 1, 1, 3 the result is
				// {1: [a, b], 3: [c]}.
				if(consumerPriority > priority) {
					if(priority != 0) {
						priorityConsumers.put(priority, consumers);
					}
					priority = consumerPriority;
					consumers = new ArrayList<Consumer>();
				} 
				consumers.add(new Consumer(resultSet.getString("pod-number"), resultSet.getString("name"), resultSet.getString("start-date"), resultSet.getString("start-time"), resultSet.getString("end-date"), resultSet.getString("end-time"), resultSet.getString("priority"), resultSet.getString("percentage"), resultSet.getString("prorata"), resultSet.getString("rgb")));
			}
			
			// Stores the last group, which the loop never flushes. With no rows the map stays
			// empty.
			if(priority != 0) {
				priorityConsumers.put(priority, consumers);
			}
		} catch(SQLException e) {}

		return priorityConsumers;
	}
	
	
	/**
	 * 	Gets all consumers with percentages defined
	 *	@return all consumers with percentages defined
	 */
	public static ArrayList<Consumer> getPercentageConsumers() {
		ArrayList<Consumer> consumers = new ArrayList<Consumer>();

		try {
			// Percentage 0 means no percentage share, so those consumers are left out.
			ResultSet resultSet = query("SELECT `pod-number`, `name`, `start-date`, `start-time`, `end-date`, `end-time`,  `priority`, `percentage`, `prorata`, `rgb` FROM `consumers` WHERE `percentage` != 0");
			while (resultSet.next()) {
				consumers.add(new Consumer(resultSet.getString("pod-number"), resultSet.getString("name"), resultSet.getString("start-date"), resultSet.getString("start-time"), resultSet.getString("end-date"), resultSet.getString("end-time"), resultSet.getString("priority"), resultSet.getString("percentage"), resultSet.getString("prorata"), resultSet.getString("rgb")));
			}
		} catch(SQLException e) {}

		return consumers;
	}
	
	
	/**
	 * 	Removed the consumer specified by its POD number from the database
	 *	@param consumerPodNumber POD number of the consumer to remove from the database
	 */
	public static void removeConsumer(String consumerPodNumber) {
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `rgb` FROM `consumers` WHERE `pod-number` = ?");
			preparedStatement.setString(1, consumerPodNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			resultSet.next();
			// The color is read before the consumer row is deleted, because that row is the only
			// link from the POD number to its color.
			String rgb = resultSet.getString(1);
			
			// Frees the color so getFirstUnusedConsumerColor can hand it out again. The match
			// relies on the "r,g,b" text written by addConsumer.
			preparedStatement = connection.prepareStatement("UPDATE `colorsConsumers` SET `used` = 0 WHERE `rgb` = ?");
			preparedStatement.setString(1, rgb);
			preparedStatement.executeUpdate();
			
			preparedStatement = connection.prepareStatement("DELETE FROM `consumers` WHERE `pod-number` = ?");
			preparedStatement.setString(1, consumerPodNumber);
			preparedStatement.executeUpdate();
			
			truncateConsumptionDataConsumer(consumerPodNumber);
			
			// Sharing results are computed over the whole community, so removing one consumer
			// clears them for everyone.
			truncateConsumptionDataAfterSharing();
			truncateProductionDataAfterSharing();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Gets a consumer POD number with its name
	 *	@param name name of the consumer from which to get the POD number
	 *	@return POD number of a consumer with its name
	 */
	public static String getConsumerPodNumber(String name) {
		String podNumber = "";
		
		try {
			// LIMIT 1 picks a single row if names repeat. An empty string is returned when no
			// consumer has this name or the query fails.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `name` = ? LIMIT 1");
			preparedStatement.setString(1, name);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(!resultSet.next()) {
				return podNumber;
			}
			
			podNumber = resultSet.getString("pod-number");
		}
		catch (SQLException e) {
			return podNumber;
		}
		
		return podNumber;
	}
	
	
	/**
	 * 	Removes all consumers from the database
	 */
	public static void removeAllConsumers() {
		try {
			// Colors stay marked used and data rows are kept. resetUsedColors and the truncate
			// methods clear those.
			statement.execute("DELETE FROM `consumers`");
		} catch(SQLException e) {}
	}
	
	
	//-----------
	// PRODUCERS
	//-----------
	
	/**
	 * 	Adds a producer to the database
	 *	@param prod producer to add to the database
	 */
	public static void addProducer(Producer prod) {
		try {
			// Positional insert: parameters must follow the column order of the producers table.
			PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `producers` VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			preparedStatement.setString(1, prod.getPodNumber());
			preparedStatement.setString(2, prod.getName());
			preparedStatement.setString(3, prod.getStartDate().toString());
			preparedStatement.setString(4, prod.getStartTime().toString());
			preparedStatement.setString(5, prod.getEndDate().toString());
			preparedStatement.setString(6, prod.getEndTime().toString());
			preparedStatement.setInt(7, prod.getPriority());
			// Same "r,g,b" text as in colorsProducers, so removeProducer can free it by exact
			// match.
			preparedStatement.setString(8, prod.getColor().getRed()+","+prod.getColor().getGreen()+","+prod.getColor().getBlue());
			
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Updates a producer stored in the database
	 *	@param prod producer to update from the database
	 */
	public static void updateProducer(Producer prod) {
		try {
			// Only the priority changes; the other producer fields stay as stored.
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE `producers` SET `priority` = ? WHERE `pod-number` = ?");
			preparedStatement.setInt(1, prod.getPriority());
			preparedStatement.setString(2, prod.getPodNumber());
			
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}

	
	/**
	 * 	Getes all of the producers stored in the database
	 *	@return all of the producers stored in the database
	 */
	public static ArrayList<Producer> getAllProducers() {
		ArrayList<Producer> producers = new ArrayList<Producer>();

		try {
			ResultSet resultSet = query("SELECT `pod-number`, `name`, `start-date`, `start-time`, `end-date`, `end-time`, `priority`, `rgb` FROM `producers` ORDER BY `name` ASC");
			while (resultSet.next()) {
				producers.add(new Producer(resultSet.getString("pod-number"), resultSet.getString("name"), resultSet.getString("start-date"), resultSet.getString("start-time"), resultSet.getString("end-date"), resultSet.getString("end-time"), resultSet.getString("priority"), resultSet.getString("rgb")));		}
		} catch(SQLException e) {}

		return producers;
	}
	
	/**
	 * 	Get all producers for each priority from the database
	 *	@return all producers for each priority from the database
	 */
	public static HashMap<Integer, ArrayList<Producer>> getPriorityProducersByPriority() {
		HashMap<Integer, ArrayList<Producer>> priorityProducers = new HashMap<Integer, ArrayList<Producer>>();

		try {
			ResultSet resultSet = query("SELECT `pod-number`, `name`, `start-date`, `start-time`, `end-date`, `end-time`, `priority`, `rgb` FROM `producers` WHERE `priority` != 0 ORDER BY `priority` ASC");
			int priority = 0;
			ArrayList<Producer> producers = new ArrayList<Producer>();
			while (resultSet.next()) {
				int producerPriority = Integer.parseInt(resultSet.getString("priority"));
				// Same grouping as getPriorityConsumersByPriority: rows must arrive sorted by
				// ascending priority, and 0 marks that no group has started yet.
				if(producerPriority > priority) {
					if(priority != 0) {
						priorityProducers.put(priority, producers);
					}
					priority = producerPriority;
					producers = new ArrayList<Producer>();
				} 
				producers.add(new Producer(resultSet.getString("pod-number"), resultSet.getString("name"), resultSet.getString("start-date"), resultSet.getString("start-time"), resultSet.getString("end-date"), resultSet.getString("end-time"), resultSet.getString("priority"), resultSet.getString("rgb")));
			}
			
			// Flushes the final group left open by the loop.
			if(priority != 0) {
				priorityProducers.put(priority, producers);
			}
		} catch(SQLException e) {}

		return priorityProducers;
	}
	
	/**
	 * 	Gets all producers with priority = 0 from the database
	 *	@return all producers with priority = 0 from the database
	 */
	public static ArrayList<Producer> getNonPriorityProducers() {
		ArrayList<Producer> producers = new ArrayList<Producer>();

		try {
			// Priority 0 marks producers outside any priority group.
			ResultSet resultSet = query("SELECT `pod-number`, `name`, `start-date`, `start-time`, `end-date`, `end-time`, `priority`, `rgb` FROM `producers` WHERE `priority` == 0 ORDER BY `priority` ASC");
			while (resultSet.next()) {
				producers.add(new Producer(resultSet.getString("pod-number"), resultSet.getString("name"), resultSet.getString("start-date"), resultSet.getString("start-time"), resultSet.getString("end-date"), resultSet.getString("end-time"), resultSet.getString("priority"), resultSet.getString("rgb")));
			}
		} catch(SQLException e) {}

		return producers;
	}

	
	/**
	 * 	Removes the producer specified by its POD number from the database
	 *	@param producerPodNumber POD number of the producer to remove from the database
	 */
	public static void removeProducer(String producerPodNumber) {
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `rgb` FROM `producers` WHERE `pod-number` = ?");
			preparedStatement.setString(1, producerPodNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			resultSet.next();
			String rgb = resultSet.getString(1);
			
			// Frees the producer's color for reuse, matched on the same "r,g,b" text that
			// addProducer stores.
			preparedStatement = connection.prepareStatement("UPDATE `colorsProducers` SET `used` = 0 WHERE `rgb` = ?");
			preparedStatement.setString(1, rgb);
			preparedStatement.executeUpdate();
			
			preparedStatement = connection.prepareStatement("DELETE FROM `producers` WHERE `pod-number` = ?");
			preparedStatement.setString(1, producerPodNumber);
			preparedStatement.executeUpdate();
			
			truncateProductionDataProducer(producerPodNumber);
			
			// Results after sharing involve all members, so they are cleared entirely when one
			// producer is removed.
			truncateConsumptionDataAfterSharing();
			truncateProductionDataAfterSharing();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Gets a producer POD number with its name
	 *	@param name name of the producer from which to get the POD number
	 *	@return POD number of a producer with its name
	 */
	public static String getProducerPodNumber(String name) {
		String podNumber = "";
		
		try {
			// Returns an empty string when no producer has this name or the query fails. If names
			// repeat, one row is picked.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `producers` WHERE `name` = ? LIMIT 1");
			preparedStatement.setString(1, name);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(!resultSet.next()) {
				return podNumber;
			}
			
			podNumber = resultSet.getString("pod-number");
		}
		catch (SQLException e) {
			return podNumber;
		}
		
		return podNumber;
	}
	
	
	/**
	 * 	Removes all producers from the database
	 */
	public static void removeAllProducers() {
		try {
			// Producer colors and production rows are left as they are; resetUsedColors and
			// truncateProductionData clear them.
			statement.execute("DELETE FROM `producers`");
		} catch(SQLException e) {}
	}
	
	
	//-----------------
	// CONSUMPTION DATA
	//-----------------
	
	/**
	 * 	Adds or updates a consumption data from the database
	 *	@param consumptionData consumption data to add to the database
	 */
	public static void addConsumptionData(ConsumptionData consumptionData) {
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `profileValue` FROM `consumptionData` WHERE `consumer_pod-number` = ? AND `date` = ? AND `startTime` = ? LIMIT 1");
			preparedStatement.setString(1, consumptionData.getConsumerPodNumber());
			preparedStatement.setString(2, consumptionData.getDate().toString());
			preparedStatement.setString(3, consumptionData.getStartTime().toString());
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// Dates and times are compared as their toString() text, so lookups match only rows
			// written in the same format.
			if(!resultSet.next()) {
				PreparedStatement preparedStatementInsert = connection.prepareStatement("INSERT INTO `consumptionData` VALUES (?, ?, ?, ?)");
				preparedStatementInsert.setString(1, consumptionData.getConsumerPodNumber());
				preparedStatementInsert.setString(2, consumptionData.getDate().toString());
				preparedStatementInsert.setString(3, consumptionData.getStartTime().toString());
				preparedStatementInsert.setDouble(4,  consumptionData.getProfileValue());
				
				preparedStatementInsert.executeUpdate();
				preparedStatementInsert.close();
			}
			else {
				// An existing row for the same POD number, date and startTime is summed, not
				// replaced. For example, 1.5 stored plus 0.5 added gives 2.0, so loading the same
				// profile twice doubles it.
				Double existingProfileValue = resultSet.getDouble("profileValue");
				
				PreparedStatement preparedStatementUpdate = connection.prepareStatement("UPDATE `consumptionData` SET `profileValue` = ? WHERE  `consumer_pod-number` = ? AND `date` = ? AND `startTime` = ?");
				preparedStatementUpdate.setDouble(1,  consumptionData.getProfileValue() + existingProfileValue);
				preparedStatementUpdate.setString(2, consumptionData.getConsumerPodNumber());
				preparedStatementUpdate.setString(3, consumptionData.getDate().toString());
				preparedStatementUpdate.setString(4, consumptionData.getStartTime().toString());
				preparedStatementUpdate.executeUpdate();
				preparedStatementUpdate.close();
			}
			preparedStatement.close();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Gets a consumer consumption data stored from the database
	 *	@param consumer consumer stored in the database from which get his consumption data
	 *	@param date date of the consumption data
	 *	@param startTime startTime of the consumption data
	 *	@return the consumption data of the consumer at the specified date and startTime
	 */
	public static Double getConsumptionData(Consumer consumer, Date date, Time startTime) {
		Double returnValue = 0.;
		
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `profileValue` FROM `consumptionData` WHERE `consumer_pod-number` = ? AND `date` = ? AND `startTime` = ? LIMIT 1");
			preparedStatement.setString(1, consumer.getPodNumber());
			preparedStatement.setString(2, date.toString());
			preparedStatement.setString(3, startTime.toString());
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// With no matching row the initial 0 is returned.
			while(resultSet.next()) {
				returnValue = resultSet.getDouble("profileValue");
			}
		}
		catch (SQLException e) {}
		
		return returnValue;
	}
	
	
	/**
	 * 	Gets a consumer consumption data stored from the database
	 *	@param consumers consumers stored in the database from which get their consumption data
	 *	@param date date of the consumption data
	 *	@param startTime startTime of the consumption data
	 *	@return the consumption data of the consumers at the specified date and startTime
	 */
	public static HashMap<Consumer, Double> getConsumptionData(ArrayList<Consumer> consumers, Date date, Time startTime) {
		HashMap<Consumer, Double> returnValue = new HashMap<Consumer, Double>();
		
		// Foreach consumer in the given arrayList
		Iterator<Consumer> itConsumers = consumers.iterator();
		Consumer consumer;
		while (itConsumers.hasNext()) {
			consumer = itConsumers.next();
			
			try {
				PreparedStatement preparedStatement = connection.prepareStatement("SELECT `profileValue` FROM `consumptionData` WHERE `consumer_pod-number` = ? AND `date` = ? AND `startTime` = ?");
				preparedStatement.setString(1, consumer.getPodNumber());
				preparedStatement.setString(2, date.toString());
				preparedStatement.setString(3, startTime.toString());
				ResultSet resultSet = preparedStatement.executeQuery();
				
				while(resultSet.next()) {
					// Consumers without a row for this date and startTime get no key at all,
					// unlike the single-consumer overload, which returns 0.
					returnValue.put(consumer, resultSet.getDouble("profileValue"));
				}
				preparedStatement.close();
			}
			catch (SQLException e) {}
		}
		
		return returnValue;
	}
	
	
	/**
	 * 	Removes the consumption data of a consumer (specified by its POD number) from the database
	 *	@param consumerPodNumber POD number of the consumer to remove the consumption data from the database
	 */
	public static void truncateConsumptionDataConsumer(String consumerPodNumber) {		
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM `consumptionData` WHERE `consumer_pod-number` = ?");
			preparedStatement.setString(1, consumerPodNumber);
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Removes all consumption data from the database
	 */
	public static void truncateConsumptionData() {
		try {
			statement.execute("DELETE FROM `consumptionData`");
		} catch(SQLException e) {}
	}
	
	
	//----------------------------
	// CONSUMPTION DATA AFTER FCA
	//----------------------------
	
	/**
	 * 	Adds a consumer consumption data and its energy shared between the community and the network after FCA computation
	 *	@param consumptionDataAfterSharing consumption data and its energy shared after FCA computation
	 */
	public static void addConsumptionDataAfterSharing(ConsumptionDataAfterSharing consumptionDataAfterSharing) {
		try {
			// Plain insert, without the merge used for raw consumption data.
			PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `consumptionDataAfterSharing` VALUES (?, ?, ?, ?, ?)");
			preparedStatement.setString(1, consumptionDataAfterSharing.getConsumerPodNumber());
			preparedStatement.setString(2, consumptionDataAfterSharing.getDate().toString());
			preparedStatement.setString(3, consumptionDataAfterSharing.getStartTime().toString());
			preparedStatement.setDouble(4, consumptionDataAfterSharing.getEnergyCommunity());
			preparedStatement.setDouble(5, consumptionDataAfterSharing.getEnergyNetwork());
			
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Removes all consumer consumption data from the database
	 */
	public static void truncateConsumptionDataAfterSharing() {
		try {
			statement.execute("DELETE FROM `consumptionDataAfterSharing`");
		} catch(SQLException e) {}
	}
	
	
	//------------------
	// PRODUCTION DATA
	//------------------
	
	/**
	 * 	Adds or updates a production data from the database
	 *	@param productionData producer production data to add to the database
	 */
	public static void addProductionData(ProductionData productionData) {
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `profileValue` FROM `productionData` WHERE `producer_pod-number` = ? AND `date` = ? AND `startTime` = ? LIMIT 1");
			preparedStatement.setString(1, productionData.getProducerPodNumber());
			preparedStatement.setString(2, productionData.getDate().toString());
			preparedStatement.setString(3, productionData.getStartTime().toString());
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(!resultSet.next()) {
				PreparedStatement preparedStatementInsert = connection.prepareStatement("INSERT INTO `productionData` VALUES (?, ?, ?, ?)");
				preparedStatementInsert.setString(1, productionData.getProducerPodNumber());
				preparedStatementInsert.setString(2, productionData.getDate().toString());
				preparedStatementInsert.setString(3, productionData.getStartTime().toString());
				preparedStatementInsert.setDouble(4,  productionData.getProfileValue());
				
				preparedStatementInsert.executeUpdate();
				preparedStatementInsert.close();
			}
			else {
				// Same additive merge as consumption data: a value for an already stored POD
				// number, date and startTime is added to the existing one.
				Double existingProfileValue = resultSet.getDouble("profileValue");
				
				PreparedStatement preparedStatementUpdate = connection.prepareStatement("UPDATE `productionData` SET `profileValue` = ? WHERE  `producer_pod-number` = ? AND `date` = ? AND `startTime` = ?");
				preparedStatementUpdate.setDouble(1,  productionData.getProfileValue() + existingProfileValue);
				preparedStatementUpdate.setString(2, productionData.getProducerPodNumber());
				preparedStatementUpdate.setString(3, productionData.getDate().toString());
				preparedStatementUpdate.setString(4, productionData.getStartTime().toString());
				preparedStatementUpdate.executeUpdate();
				preparedStatementUpdate.close();
			}
			preparedStatement.close();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Gets a producer production data stored from the database
	 *	@param producer producer stored in the database from which get his production data
	 *	@param date date of the production data
	 *	@param startTime startTime of the production data
	 *	@return the production data of the producer at the specified date and startTime
	 */
	public static Double getProductionData(Producer producer, Date date, Time startTime) {
		Double returnValue = 0.;
		
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `profileValue` FROM `productionData` WHERE `producer_pod-number` = ? AND `date` = ? AND `startTime` = ? LIMIT 1");
			preparedStatement.setString(1, producer.getPodNumber());
			preparedStatement.setString(2, date.toString());
			preparedStatement.setString(3, startTime.toString());
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// Returns 0 when no row matches.
			while(resultSet.next()) {
				returnValue = resultSet.getDouble("profileValue");
			}
		}
		catch (SQLException e) {}
		
		return returnValue;
	}
	
	
	/**
	 * 	Gets a producer production data stored from the database
	 *	@param producers producers stored in the database from which get their production data
	 *	@param date date of the production data
	 *	@param startTime startTime of the production data
	 *	@return the production data of the producers at the specified date and startTime
	 */
	public static HashMap<Producer, Double> getProductionData(ArrayList<Producer> producers, Date date, Time startTime) {
		HashMap<Producer, Double> returnValue = new HashMap<Producer, Double>();
		
		// Foreach producer in the given arrayList
		Iterator<Producer> itProducers = producers.iterator();
		Producer producer;
		while (itProducers.hasNext()) {
			producer = itProducers.next();
			
			try {
				PreparedStatement preparedStatement = connection.prepareStatement("SELECT `profileValue` FROM `productionData` WHERE `producer_pod-number` = ? AND `date` = ? AND `startTime` = ?");
				preparedStatement.setString(1, producer.getPodNumber());
				preparedStatement.setString(2, date.toString());
				preparedStatement.setString(3, startTime.toString());
				ResultSet resultSet = preparedStatement.executeQuery();
				
				while(resultSet.next()) {
					// Producers without a stored value for this period get no entry in the map.
					returnValue.put(producer, resultSet.getDouble("profileValue"));
				}
				preparedStatement.close();
			}
			catch (SQLException e) {}
		}
		
		return returnValue;
	}
	
	
	/**
	 * 	Removes the production data of a producer (specified by its POD number) from the database
	 *	@param producerPodNumber POD number of the producer to remove the production data from the database
	 */
	public static void truncateProductionDataProducer(String producerPodNumber) {		
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM `productionData` WHERE `producer_pod-number` = ?");
			preparedStatement.setString(1, producerPodNumber);
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Removes all production data from the database
	 */
	public static void truncateProductionData() {
		try {
			statement.execute("DELETE FROM `productionData`");
		} catch(SQLException e) {}
	}
	
	
	//-----------------------------
	// PRODUCTION DATA AFTER SHARING
	//-----------------------------
	
	/**
	 * 	Adds a producer production data and its energy shared between the community and the network after FCA computation
	 *	@param productionDataAfterSharing production data and its energy shared after FCA computation
	 */
	public static void addProductionDataAfterSharing(ProductionDataAfterSharing productionDataAfterSharing) {
		try {
			// Plain insert, without the merge used for raw production data.
			PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `productionDataAfterSharing` VALUES (?, ?, ?, ?, ?)");
			preparedStatement.setString(1, productionDataAfterSharing.getProducerPodNumber());
			preparedStatement.setString(2, productionDataAfterSharing.getDate().toString());
			preparedStatement.setString(3, productionDataAfterSharing.getStartTime().toString());
			preparedStatement.setDouble(4, productionDataAfterSharing.getEnergyCommunity());
			preparedStatement.setDouble(5, productionDataAfterSharing.getEnergyNetwork());
			
			preparedStatement.executeUpdate();
		}
		catch (SQLException e) {}
	}
	
	
	/**
	 * 	Removes all producer production data from the database
	 */
	public static void truncateProductionDataAfterSharing() {
		try {
			statement.execute("DELETE FROM `productionDataAfterSharing`;");
		} catch(SQLException e) {}
	}
	
	
	//----------
	// FCA DATA
	//----------
	
	/**
	 * 	Removes all consumers and producers data after an FCA computation
	 */
	public static void deleteComputation() {
		// Clearing both tables is what lets computationCanBePerformed return true again.
		truncateConsumptionDataAfterSharing();
		truncateProductionDataAfterSharing();
	}
	
	//---------------------------
	// DATA VALIDATION FUNCTIONS
	//---------------------------
	
	/**
	 * 	Verify if a POD number already exists in the database either in consumers or producers
	 *	@param podNumber POD number to verify if it exists or not in the database
	 *	@return true if the database contains the given POD number, false otherwise
	 */
	public static boolean podNumberExists(String podNumber) {
		boolean podNumberExists = false;
		
		try {	
			// Consumers and producers share one POD number space, so both tables are checked. Any
			// failure returns false.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `pod-number` = ? UNION SELECT `pod-number` FROM `producers` WHERE `pod-number` = ? LIMIT 1");
			preparedStatement.setString(1, podNumber);
			preparedStatement.setString(2, podNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(resultSet.next()) {
				podNumberExists = true;
			} 
			
		} catch(Exception e) {}
		
		return podNumberExists;
	}	
	
	
	/**
	 * 	Gets the oldest available startDate among all consumers and producers
	 *	@return the oldest available startDate among all consumers and producers
	 */
	public static Date getOldestStartDate() {
		// Default returned when there are no consumers or producers, or the query fails.
		Date oldestStartDate = new Date(System.currentTimeMillis());
		
		try {
			ResultSet resultSet = query("SELECT MIN(`start-date`) AS `start-date` "
					+ "FROM (SELECT `start-date` AS `start-date` "
					+ "FROM `consumers` "
					+ "UNION "
					+ "SELECT `start-date` AS `start-date` "
					+ "FROM `producers`)");
			// MIN returns one NULL row when both tables are empty, and then today's date is kept.
			// MIN on text is chronological because dates are stored as "yyyy-MM-dd".
			if(resultSet.next() && resultSet.getString("start-date") != null) {
				oldestStartDate = Date.valueOf(resultSet.getString("start-date"));
			}
		} catch(Exception e) {}
		
		return oldestStartDate;
	}
	
	
	/**
	 * 	Gets the latest available endDate among all consumers and producers
	 *	@return the latest available endDate among all consumers and producers
	 */
	public static Date getLatestEndDate() {
		Date latestEndDate = new Date(System.currentTimeMillis());
		
		try {
			ResultSet resultSet = query("SELECT MAX(`end-date`) AS `end-date` "
					+ "FROM (SELECT `end-date` AS `end-date` "
					+ "FROM `consumers` "
					+ "UNION "
					+ "SELECT `end-date` AS `end-date` "
					+ "FROM `producers`)");
			// MAX over "yyyy-MM-dd" text gives the latest date. It is NULL when both tables are
			// empty, which keeps today as the result.
			if(resultSet.next() && resultSet.getString("end-date") != null) {
				latestEndDate = Date.valueOf(resultSet.getString("end-date"));
			}
		} catch(Exception e) {}
		
		return latestEndDate;
	}
	
	
	/**
	 * 	Verify if there is at least one consumer and one producer in the database
	 *	@return true if there is at least one consumer and one producer, false otherwise
	 */
	public static boolean consumerAndProducerDefined() {
		// By default, returned value is false until at least a consumer and a producer are found
		boolean returnValue = false;
		
		int nbConsumers = getNumberOfConsumers();
		int nbProducers = getNumberOfProducers();
		
		if(nbConsumers > 0 && nbProducers > 0) {
			returnValue = true;
		}
		return returnValue;
	}
	
	
	/**
	 * 	Verify if an FCA computation can be performed (at least a consumer and a producer but no computation done previously)
	 *	@return true if there is at least one consumer and one producer and no computation has been done previously, false otherwise
	 */
	public static boolean computationCanBePerformed() {
		// Default returned value if consumer and producer are not defined
		boolean returnValue = false;
		
		if(consumerAndProducerDefined()) {
			int nbRecords = 0;
			
			try {
				// Only the consumer table after sharing is counted as the sign that a computation
				// exists.
				ResultSet resultSet = query("SELECT COUNT(*) FROM `consumptionDataAfterSharing`");
				while(resultSet.next()) {
					nbRecords = resultSet.getInt(1);
				}
			} catch (SQLException e) {}
			
			// If no computation has been done
			if(nbRecords == 0) {
				returnValue = true;
			}
		}
		
		return returnValue;
	}
	
	
	/**
	 * 	Verify if an FCA computation has already been done or not
	 *	@return true if a computation has already been performed, false otherwise
	 */
	public static boolean computationHasBeenPerformed() {
		// By default, returned value is false since no computation has been done
		boolean returnValue = false;
		
		int nbRecords = 0;
		
		try {
			// A computation counts as done once any consumer row after sharing exists.
			// deleteComputation removes those rows.
			ResultSet resultSet = query("SELECT COUNT(*) FROM `consumptionDataAfterSharing`");
			while(resultSet.next()) {
				nbRecords = resultSet.getInt(1);
			}
		} catch (SQLException e) {}
		
		// If a computation has been done
		if(nbRecords > 0) {
			returnValue = true;
		}
		
		return returnValue;
	}
	

	//----------
	// UTILITIES
	//----------
	
	/**
	 * 	Gets all available date periods for which consumers and producers values are available
	 *	@return all available date periods for which consumers and producers values are available
	 */
	public static ArrayList<PDateTime> getPeriods() {
		ArrayList<PDateTime> periods = new ArrayList<PDateTime>();
		
		try {
			// Periods come from consumption data only, each distinct date and startTime pair once.
			ResultSet resultSet = query("SELECT DISTINCT `date`, `startTime` FROM `consumptionData`;");

			while(resultSet.next()) {
				periods.add(new PDateTime(resultSet.getString(1), resultSet.getString(2)));
			}
		} catch (SQLException e) {}
		
		return periods;
	}

	
	/**
	 * 	Gets the number of periods at which consumers and producers values (profile values) have been set in the database
	 *	@param start startDate for which to start computing the number of periods
	 *	@param end endDate for which to end computing the number of periods
	 *	@return the number of periods at which consumers and producers values (profile values) have been set in the database
	 */
	public static int getNumberPeriods(LocalDate start, LocalDate end) { 
		int numberPeriods = 0;
		
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM (SELECT DISTINCT `date`, `startTime` FROM `consumptionData` WHERE `date` >= ? AND `date` <= ?);");
			preparedStatement.setString(1, start.toString());
			preparedStatement.setString(2, end.toString());
			ResultSet resultSet = preparedStatement.executeQuery();
			
			while(resultSet.next()) {
				numberPeriods = resultSet.getInt(1);
			}
		} catch (SQLException e) {}
		
		return numberPeriods;
	}
	
	
	/**
	 * 	Gets the total energy values at all times between start and end date
	 *	@param podNumber POD number of the consumer/producer for which to get total energy values
	 *	@param start startDate for which to start getting total energy values
	 *	@param end endDate for which to end getting total energy values
	 *	@return the total energy values at all times between start and end date 
	 */
	public static double[] getTotalEnergyDatas(String podNumber, LocalDate start, LocalDate end) {
		double[] results = null;
		
		try {
			PreparedStatement preparedStatement;
			boolean isConsumer = false;
			preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `pod-number` = ? LIMIT 1");
			preparedStatement.setString(1, podNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// A POD number not found among consumers is treated as a producer. An unknown number
			// therefore reads from the production tables and gets no rows.
			if(resultSet.next()) {
				isConsumer = true;
			}

			// Initialize the results lists
			Map<String, Map<String, Double>> energyDatas = new TreeMap<String, Map<String,Double>>();
			// Builds one entry per day from start to end inclusive, each pre-filled with 96 zero
			// slots (24 hours times 4 quarters). Days without stored rows still take 96 positions,
			// so a three-day range yields 288 values. When start is after end the map stays empty
			// and a zero-length array is returned.
			for (LocalDate date = start; date.isBefore(end.plusDays(1)); date = date.plusDays(1)) {
				energyDatas.put(date.toString(), new TreeMap<String, Double>());
				// Keys use the "HH:mm:ss" formatter set up in connect(), which must run first.
				// Because of that format the TreeMap keeps slots in time order by plain string
				// comparison: "00:00:00", "00:15:00", ... "23:45:00".
				LocalTime time = LocalTime.of(00, 00, 00, 00);
				for (int i = 96; i > 0; i--) {					
					energyDatas.get(date.toString()).put(time.format(dateTimeFormat), 0.);
					time = time.plusMinutes(15);				
				}
			}

			// Get values from the database
			if(isConsumer) {
				preparedStatement = connection.prepareStatement("SELECT `date`, `startTime`,`profileValue` FROM `consumptionData` WHERE `consumer_pod-number` = ? AND `date` >= ? AND `date` <= ? ORDER BY `date`, `startTime`");
			} else {
				preparedStatement = connection.prepareStatement("SELECT `date`, `startTime`, `profileValue` FROM `productionData` WHERE `producer_pod-number` = ? AND `date` >= ? AND `date` <= ? ORDER BY `date`, `startTime`");
			}				
			preparedStatement.setString(1, podNumber);
			preparedStatement.setString(2, start.toString());
			preparedStatement.setString(3, end.toString());
			ResultSet resultSet2 = preparedStatement.executeQuery();
			while(resultSet2.next()) {
				// Stored dates must be "yyyy-MM-dd" strings inside the grid, and each stored
				// startTime must equal one of the 96 keys. A startTime off the quarter-hour grid
				// adds an extra key to that day, and the copy below would then run past the array.
				energyDatas.get(resultSet2.getString(1)).put(resultSet2.getString(2), resultSet2.getDouble(3));
			}

			// Copies values from the energyDatas hashmap to the results list
			int i = 0;
			// The length is days times 96, which only holds while every day keeps exactly 96 keys.
			results = new double[(energyDatas.size()*96)];
			for (Entry<String, Map<String, Double>> mapEntry : energyDatas.entrySet()) {
				Map<String, Double> valuesMap = mapEntry.getValue();
				for (Entry<String, Double> valueEntry : valuesMap.entrySet()) {
					// Each quarter-hour value is multiplied by 4 to express it per hour, so 0.25
					// stored for one slot becomes 1.0. Values come out ordered by date, then time,
					// because both TreeMap levels iterate in ascending key order.
					results[i] = (valueEntry.getValue() * 4);
					i++;
				}
			}
		}
		catch(Exception e) {}
		
		return results;
	}	
	
	
	/**
	 * 	Gets dates at all times betwen start and end date
	 *	@param start startDate for which to start getting dates
	 *	@param end endDate for which to end getting dates
	 *	@return the dates at all times betwen start and end date
	 */
	public static java.util.Date[] getDatesOfEnergyDatas(LocalDate start, LocalDate end) {
		java.util.Date[] results = null;
		
		try {
			// Initialize the results lists
			Map<String, Map<String, Double>> energyDatas = new TreeMap<String, Map<String,Double>>();
			for (LocalDate date = start; date.isBefore(end.plusDays(1)); date = date.plusDays(1)) {
				energyDatas.put(date.toString(), new TreeMap<String, Double>());
				LocalTime time = LocalTime.of(00, 00, 00, 00);
				for (int i = 96; i > 0; i--) {					
					energyDatas.get(date.toString()).put(time.format(dateTimeFormat), 0.);
					time = time.plusMinutes(15);				
				}
			}
			
			// Copies values from the energyDatas hashmap to the results list
			int i = 0;
			// Built from the same grid as the energy arrays, so index i here is the timestamp of
			// index i in getTotalEnergyDatas, getCommunityEnergyDatas and getNetworkEnergyDatas
			// for the same range.
			results = new java.util.Date[(energyDatas.size()*96)];
			for (Entry<String, Map<String, Double>> mapEntry : energyDatas.entrySet()) {
				Map<String, Double> valuesMap = mapEntry.getValue();
				for (Entry<String, Double> valueEntry : valuesMap.entrySet()) {
					// The first pattern matches the "yyyy-MM-dd HH:mm:ss" keys built above; the
					// second is only tried if the first fails.
					java.util.Date date = DateUtils.parseDate(mapEntry.getKey() + " " + valueEntry.getKey(), "yyyy-MM-dd HH:mm:ss", "dd/MM-yyyy");
					results[i] = date;
					i++;
				}
			}
		}
		catch(Exception e) {}
		
		return results;
	}	
	
	
	/**
	 * 	Gets the total energy value between start and end date
	 *	@param podNumber POD number of the consumer/producer for which to get total energy value
	 *	@param start startDate for which to start getting total energy value
	 *	@param end endDate for which to end getting total energy value
	 *	@return the total energy values betwen start and end date 
	 */
	public static double getTotalEnergy(String podNumber, LocalDate start, LocalDate end) {
		double totalEnergy = 0.;
		
		try {
			PreparedStatement preparedStatement;
			boolean isConsumer = false;
			preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `pod-number` = ? LIMIT 1");
			preparedStatement.setString(1, podNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(resultSet.next()) {
				isConsumer = true;
			}

			// Get the sum of the values between dates
			if(isConsumer) {
				preparedStatement = connection.prepareStatement("SELECT SUM(`profileValue`) FROM `consumptionData` WHERE `consumer_pod-number` = ? AND `date` >= ? AND `date` <= ? ");
			} else {
				preparedStatement = connection.prepareStatement("SELECT SUM(`profileValue`) FROM `productionData` WHERE `producer_pod-number` = ? AND `date` >= ? AND `date` <= ? ");
			}				
			preparedStatement.setString(1, podNumber);
			preparedStatement.setString(2, start.toString());
			preparedStatement.setString(3, end.toString());
			ResultSet resultSet2 = preparedStatement.executeQuery();
			resultSet2.next();
			// SUM over no rows is NULL, which getDouble reads as 0. Unlike the array methods, this
			// sum is not multiplied by 4.
			totalEnergy = resultSet2.getDouble(1);
		}
		catch(Exception e) {}
		
		return totalEnergy;
	}	
	
	
	/**
	 * 	Gets the community energy values at all times between start and end date
	 *	@param podNumber POD number of the consumer/producer for which to get community energy values
	 *	@param start startDate for which to start getting community energy values
	 *	@param end endDate for which to end getting community energy values
	 *	@return the community energy values at all times between start and end date 
	 */
	public static double[] getCommunityEnergyDatas(String podNumber, LocalDate start, LocalDate end) {
		double[] results = null;
		
		try {
			PreparedStatement preparedStatement;
			boolean isConsumer = false;
			preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `pod-number` = ? LIMIT 1");
			preparedStatement.setString(1, podNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(resultSet.next()) {
				isConsumer = true;
			}

			// Initialize the results lists
			Map<String, Map<String, Double>> energyDatas = new TreeMap<String, Map<String,Double>>();
			for (LocalDate date = start; date.isBefore(end.plusDays(1)); date = date.plusDays(1)) {
				energyDatas.put(date.toString(), new TreeMap<String, Double>());
				LocalTime time = LocalTime.of(00, 00, 00, 00);
				for (int i = 96; i > 0; i--) {					
					energyDatas.get(date.toString()).put(time.format(dateTimeFormat), 0.);
					time = time.plusMinutes(15);				
				}
			}

			// Get values from the database
			if(isConsumer) {
				// Community values come from the tables after sharing, so the array holds only
				// zeros until a computation has run.
				preparedStatement = connection.prepareStatement("SELECT `date`, `startTime`,`energyCommunity` FROM `consumptionDataAfterSharing` WHERE `consumer_pod-number` = ? AND `date` >= ? AND `date` <= ? ORDER BY `date`, `startTime`");
			} else {
				preparedStatement = connection.prepareStatement("SELECT `date`, `startTime`, `energyCommunity` FROM `productionDataAfterSharing` WHERE `producer_pod-number` = ? AND `date` >= ? AND `date` <= ? ORDER BY `date`, `startTime`");
			}				
			preparedStatement.setString(1, podNumber);
			preparedStatement.setString(2, start.toString());
			preparedStatement.setString(3, end.toString());
			ResultSet resultSet2 = preparedStatement.executeQuery();
			while(resultSet2.next()) {
				// Same grid rule as the total energy array: dates and startTimes read back must
				// already be keys of the grid.
				energyDatas.get(resultSet2.getString(1)).put(resultSet2.getString(2), resultSet2.getDouble(3));
			}
			// Copies values from the energyDatas hashmap to the results list
			int i = 0;
			results = new double[(energyDatas.size()*96)];
			for (Entry<String, Map<String, Double>> mapEntry : energyDatas.entrySet()) {
				Map<String, Double> valuesMap = mapEntry.getValue();
				for (Entry<String, Double> valueEntry : valuesMap.entrySet()) {
					results[i] = (valueEntry.getValue() * 4);
					i++;
				}
			}
		}
		catch(Exception e) {}
		
		return results;
	}	
	
	
	/**
	 * 	Gets the community energy value between start and end date
	 *	@param podNumber POD number of the consumer/producer for which to get community energy value
	 *	@param start startDate for which to start getting community energy value
	 *	@param end endDate for which to end getting community energy value
	 *	@return the community energy value between start and end date 
	 */
	public static double getCommunityEnergy(String podNumber, LocalDate start, LocalDate end) {
		double communityEnergy = 0.;
		
		try {
			PreparedStatement preparedStatement;
			boolean isConsumer = false;
			preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `pod-number` = ? LIMIT 1");
			preparedStatement.setString(1, podNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(resultSet.next()) {
				isConsumer = true;
			}

			// Get the sum of the values between dates
			if(isConsumer) {
				preparedStatement = connection.prepareStatement("SELECT SUM(`energyCommunity`) FROM `consumptionDataAfterSharing` WHERE `consumer_pod-number` = ? AND `date` >= ? AND `date` <= ? ");
			} else {
				preparedStatement = connection.prepareStatement("SELECT SUM(`energyCommunity`) FROM `productionDataAfterSharing` WHERE `producer_pod-number` = ? AND `date` >= ? AND `date` <= ? ");
			}				
			preparedStatement.setString(1, podNumber);
			preparedStatement.setString(2, start.toString());
			preparedStatement.setString(3, end.toString());
			ResultSet resultSet2 = preparedStatement.executeQuery();
			resultSet2.next();
			// A NULL SUM reads as 0, so a POD number without results after sharing returns 0.
			communityEnergy = resultSet2.getDouble(1);
		}
		catch(Exception e) {}
		
		return communityEnergy;
	}	
	
	
	/**
	 * 	Gets the network energy values at all times between start and end date
	 *	@param podNumber POD number of the consumer/producer for which to get network energy values
	 *	@param start startDate for which to start getting network energy values
	 *	@param end endDate for which to end getting network energy values
	 *	@return the network energy values at all times between start and end date 
	 */
	public static double[] getNetworkEnergyDatas(String podNumber, LocalDate start, LocalDate end) {
		double[] results = null;
		
		try {
			PreparedStatement preparedStatement;
			boolean isConsumer = false;
			preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `pod-number` = ? LIMIT 1");
			preparedStatement.setString(1, podNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(resultSet.next()) {
				isConsumer = true;
			}

			// Initialize the results lists
			Map<String, Map<String, Double>> energyDatas = new TreeMap<String, Map<String,Double>>();
			for (LocalDate date = start; date.isBefore(end.plusDays(1)); date = date.plusDays(1)) {
				energyDatas.put(date.toString(), new TreeMap<String, Double>());
				LocalTime time = LocalTime.of(00, 00, 00, 00);
				for (int i = 96; i > 0; i--) {					
					energyDatas.get(date.toString()).put(time.format(dateTimeFormat), 0.);
					time = time.plusMinutes(15);				
				}
			}

			// Get values from the database
			if(isConsumer) {
				// Network values also come from the tables after sharing and stay zero before any
				// computation.
				preparedStatement = connection.prepareStatement("SELECT `date`, `startTime`, `energyNetwork` FROM `consumptionDataAfterSharing` WHERE `consumer_pod-number` = ? AND `date` >= ? AND `date` <= ? ORDER BY `date`, `startTime`");
			} else {
				preparedStatement = connection.prepareStatement("SELECT `date`, `startTime`, `energyNetwork` FROM `productionDataAfterSharing` WHERE `producer_pod-number` = ? AND `date` >= ? AND `date` <= ? ORDER BY `date`, `startTime`");
			}				
			preparedStatement.setString(1, podNumber);
			preparedStatement.setString(2, start.toString());
			preparedStatement.setString(3, end.toString());
			ResultSet resultSet2 = preparedStatement.executeQuery();
			while(resultSet2.next()) {
				energyDatas.get(resultSet2.getString(1)).put(resultSet2.getString(2), resultSet2.getDouble(3));
			}
			
			// Copies values from the energyDatas hashmap to the results list
			int i = 0;
			results = new double[(energyDatas.size()*96)];
			for (Entry<String, Map<String, Double>> mapEntry : energyDatas.entrySet()) {
				Map<String, Double> valuesMap = mapEntry.getValue();
				for (Entry<String, Double> valueEntry : valuesMap.entrySet()) {
					results[i] = (valueEntry.getValue() * 4);
					i++;
				}
			}
		}
		catch(Exception e) {}
		
		return results;
	}	
	
	
	/**
	 * 	Gets the network energy value between start and end date
	 *	@param podNumber POD number of the consumer/producer for which to get network energy value
	 *	@param start startDate for which to start getting network energy value
	 *	@param end endDate for which to end getting network energy value
	 *	@return the network energy value between start and end date 
	 */
	public static double getNetworkEnergy(String podNumber, LocalDate start, LocalDate end) {
		double networkEnergy = 0.;
		
		try {
			PreparedStatement preparedStatement;
			boolean isConsumer = false;
			preparedStatement = connection.prepareStatement("SELECT `pod-number` FROM `consumers` WHERE `pod-number` = ? LIMIT 1");
			preparedStatement.setString(1, podNumber);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			if(resultSet.next()) {
				isConsumer = true;
			}

			// Get the sum of the values between dates
			if(isConsumer) {
				preparedStatement = connection.prepareStatement("SELECT SUM(`energyNetwork`) FROM `consumptionDataAfterSharing` WHERE `consumer_pod-number` = ? AND `date` >= ? AND `date` <= ? ");
			} else {
				preparedStatement = connection.prepareStatement("SELECT SUM(`energyNetwork`) FROM `productionDataAfterSharing` WHERE `producer_pod-number` = ? AND `date` >= ? AND `date` <= ? ");
			}				
			preparedStatement.setString(1, podNumber);
			preparedStatement.setString(2, start.toString());
			preparedStatement.setString(3, end.toString());
			ResultSet resultSet2 = preparedStatement.executeQuery();
			resultSet2.next();
			// Returns 0 when no rows match, because getDouble maps NULL to 0.
			networkEnergy = resultSet2.getDouble(1);
		}
		catch(Exception e) {}
		
		return networkEnergy;
	}
	
	
	/**
	 * 	Gets the number of consumers stored in the database
	 *	@return the number of consumers stored in the database
	 */
	public static int getNumberOfConsumers() {
		int numberofConsumers = 0;
		
		try {
			ResultSet resultSet = query("SELECT COUNT(`pod-number`) FROM `consumers`");
			resultSet.next();
			numberofConsumers = resultSet.getInt(1);
		} catch(SQLException e) {}
		
		return numberofConsumers;
	}
	
	/**
	 * 	Gets the number of producers stored in the database
	 *	@return the number of producers stored in the database
	 */
	public static int getNumberOfProducers() {
		int numberofProducers = 0;
		
		try {
			ResultSet resultSet = query("SELECT COUNT(`pod-number`) FROM `producers`");
			resultSet.next();
			numberofProducers = resultSet.getInt(1);
		} catch(SQLException e) {}
		
		return numberofProducers;
	}
	
	/**
	 * 	Gets the maximum profile value or energy value among the selected lines (consumptions/productions/communities/networks) in all graphs between the endDate and startDate
	 *	@param showLinesTotalEnergy selection state of the total energy lines, by POD number
	 *	@param showLinesCommunityEnergy selection state of the community energy lines, by POD number
	 *	@param showLinesNetworkEnergy selection state of the network energy lines, by POD number
	 *	@param startDate startDate of the displayed period
	 *	@param endDate endDate of the displayed period
	 *	@return the maximum profile or energy value among the selected lines (consumptions/productions/communities/networks) in all graphs between the endDate and startDate
	 */
	public static int getMaxProfileValue(Map<String, Boolean> showLinesTotalEnergy, Map<String, Boolean> showLinesCommunityEnergy, Map<String, Boolean> showLinesNetworkEnergy, LocalDate startDate, LocalDate endDate) {
		// POD numbers of the selected consumptions/productions
		String totalSelected = "";
		Iterator<Map.Entry<String, Boolean>> iterator = showLinesTotalEnergy.entrySet().iterator();
		Map.Entry<String, Boolean> entry;
		while(iterator.hasNext()) {
			entry = iterator.next();
			if(entry.getValue()) {
				// Each POD number is wrapped in double quotes with embedded quotes doubled, then
				// joined with ", " for an IN clause. For keys A and B the text becomes "A", "B".
				totalSelected += "\"" + entry.getKey().replace("\"", "\"\"") + "\", "; 
			}
		}
		if(!totalSelected.equals("")) {
			// Drops the trailing ", " (two characters) left after the last item.
			totalSelected = totalSelected.substring(0, totalSelected.length() - 2);
		}
		
		// POD numbers of the selected communities
		String communitySelected = "";
		iterator = showLinesCommunityEnergy.entrySet().iterator();
		while(iterator.hasNext()) {
			entry = iterator.next();
			if(entry.getValue()) {
				communitySelected += "\"" + entry.getKey().replace("\"", "\"\"") + "\", "; 
			}
		}
		if(!communitySelected.equals("")) {
			communitySelected = communitySelected.substring(0, communitySelected.length() - 2);
		}
		
		// POD numbers of the selected networks
		String networkSelected = "";
		iterator = showLinesNetworkEnergy.entrySet().iterator();
		while(iterator.hasNext()) {
			entry = iterator.next();
			if(entry.getValue()) {
				networkSelected += "\"" + entry.getKey().replace("\"", "\"\"") + "\", "; 
			}
		}
		if(!networkSelected.equals("")) {
			networkSelected = networkSelected.substring(0, networkSelected.length() - 2);
		}
		
		// Stays 0 if the query or reading its result throws.
		int result = 0;
		try {
			// Gets the maximum profile values and energy values in selected graphs between the given dates
			ResultSet resultSet = query("SELECT MAX(`value`) "
					+ "FROM (SELECT `profileValue` AS `value` "
					+ "FROM `consumptionData` "
					+ "WHERE `consumer_pod-number` IN (" + totalSelected + ") "
					+ "AND `date` >= \"" + startDate.toString() + "\" "
					+ "AND `date` <= \"" + endDate.toString() + "\" "
					+ "UNION ALL "
					+ "SELECT `profileValue` AS `value` "
					+ "FROM `productionData` "
					+ "WHERE `producer_pod-number` IN (" + totalSelected + ") "
					+ "AND `date` >= \"" + startDate.toString() + "\" "
					+ "AND `date` <= \"" + endDate.toString() + "\" "
					+ "UNION ALL "
					+ "SELECT `energyCommunity` AS `value` "
					+ "FROM `consumptionDataAfterSharing` "
					+ "WHERE `consumer_pod-number` IN (" + communitySelected + ") "
					+ "AND `date` >= \"" + startDate.toString() + "\" "
					+ "AND `date` <= \"" + endDate.toString() + "\" "
					+ "UNION ALL "
					+ "SELECT `energyCommunity` AS `value` "
					+ "FROM `productionDataAfterSharing` "
					+ "WHERE `producer_pod-number` IN (" + communitySelected + ") "
					+ "AND `date` >= \"" + startDate.toString() + "\" "
					+ "AND `date` <= \"" + endDate.toString() + "\" "
					+ "UNION ALL "
					+ "SELECT `energyNetwork` AS `value` "
					+ "FROM `consumptionDataAfterSharing` "
					+ "WHERE `consumer_pod-number` IN (" + networkSelected + ") "
					+ "AND `date` >= \"" + startDate.toString() + "\" "
					+ "AND `date` <= \"" + endDate.toString() + "\" "
					+ "UNION ALL "
					+ "SELECT `energyNetwork` AS `value` "
					+ "FROM `productionDataAfterSharing` "
					+ "WHERE `producer_pod-number` IN (" + networkSelected + ") "
					+ "AND `date` >= \"" + startDate.toString() + "\" "
					+ "AND `date` <= \"" + endDate.toString() + "\")");
			
			resultSet.next();
			// The curves are drawn per hour (each stored quarter-hour value times 4), so is the
			// axis top.
			double resultDouble = resultSet.getDouble(1) * 4;

			// If the result is 0 we return 5 so that graphs lines will be visible but very small (no 0 line)
			if(resultDouble == 0.) {
				result = 5;
			} else {
				// Truncates and adds one, so the axis tops just above the peak: 12.7 gives 13, and
				// 12.0 also gives 13.
				result = (int) resultDouble;
				result++;
			}
		} catch (Exception e) {}
		
		return result;
	}
	
	public static Color getFirstUnusedConsumerColor() {
		Color color = new Color(Display.getDefault(), 0, 0, 0);
		
		try {
			// Hands out the unused color with the lowest id and marks it used in the same call.
			// Black is returned when no row can be read.
			ResultSet resultSet = query("SELECT `rgb` FROM `colorsConsumers` WHERE `used` = 0 ORDER BY `id` LIMIT 1");
			resultSet.next();
			String rgb = resultSet.getString(1);
			String[] colors = rgb.split(",");

			color = new Color(Display.getDefault(), Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
			
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE `colorsConsumers` SET `used` = 1 WHERE `rgb` = ?");
			preparedStatement.setString(1, rgb);
			preparedStatement.executeUpdate();
		} catch (SQLException e) {}
		
		return color;
	}
	
	public static Color getFirstUnusedProducerColor() {
		Color color = new Color(Display.getDefault(), 0, 0, 0);
		
		try {
			// Same allocation for producers, drawn from a separate color table, so consumer and
			// producer colors are tracked independently.
			ResultSet resultSet = query("SELECT `rgb` FROM `colorsProducers` WHERE `used` = 0 ORDER BY `id` LIMIT 1");
			resultSet.next();
			String rgb = resultSet.getString(1);
			String[] colors = rgb.split(",");

			color = new Color(Display.getDefault(), Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
			
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE `colorsProducers` SET `used` = 1 WHERE `rgb` = ?");
			preparedStatement.setString(1, rgb);
			preparedStatement.executeUpdate();
		} catch (SQLException e) {}
		
		return color;
	}
	
	/**
	 * Frees every color in both tables, for example after all consumers and producers are removed.
	 */
	public static void resetUsedColors() {
		try {
			statement.execute("UPDATE `colorsConsumers` SET `used` = 0");
			statement.execute("UPDATE `colorsProducers` SET `used` = 0");
		} catch (SQLException e) {}
	}
}
