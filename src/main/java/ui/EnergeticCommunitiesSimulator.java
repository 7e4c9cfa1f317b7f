package ui;

public class EnergeticCommunitiesSimulator {
	public static void addConsumerOrProducer(String podNumber) {}
	public static void updateDates() {}
	public static void updateTables() {}
	public static void updateChart() {}
}
