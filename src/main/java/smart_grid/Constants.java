/*
 * Holds fixed settings shared across the program: the monitoring and MPP ports, login values for
 * the WattDepot server, and builders for that server's URL and for sensor names.
 */
package smart_grid;

public class Constants {
	
	public static final int NB_MAPS = 1;
	private static final String SENSOR_NAME_CURRENT = "sensor-current-map-";
	private static final String SENSOR_NAME_TEMPERATURE = "sensor-temp-map-";
	
	public static final String WATTDEPOT_SERV_USER = "admin@example.com";
	public static final String WATTDEPOT_SERV_PASSWD = "admin@example.com";
	public static final int SMART_GRID_MONITORING_SYSTEM_PORT = 44444;
	public static final int SMART_GRID_MPP_PORT = 44445;
	
	public static String DMS_IP = "localhost";
	
	/**
	 * The URL is rebuilt on each call, so any later change to DMS_IP is picked up by later calls.
	 */
	public static String wattdepotServ(){
		return "http://" +  DMS_IP + ":8182/wattdepot/";
	}
	
	/**
	 * For example, mapId 2 and chId 3 give the current prefix followed by "2-3".
	 */
	public static String sensorNameCurrent(int mapId, int chId){
		return SENSOR_NAME_CURRENT + mapId + "-" + chId;
	}

	public static String sensorNameTemperature(int mapId){
		return SENSOR_NAME_TEMPERATURE + mapId;
	}
	
	
}
