/*
 * Decodes one UDP datagram received by the monitoring server, on a thread of its own, and acts on
 * the message's operation field. A customer registration adds a MAP to the shared MonitoringSystem
 * list. When WattDepot mode is on, it also creates the MAP's WattDepot sensor sources, and in
 * every case it sends a confirmation to the MPP. An information notification queues a confirmation
 * through the shared admission control. It then stores the reading either in WattDepot or on the
 * MAP object, which is where the MonitoringSystem main loop later reads the ch1 value to choose a
 * priority. Constructing a handler starts its thread at once, so callers only need to call new.
 */
package smart_grid.dms;

import java.net.DatagramPacket;

import javax.xml.datatype.XMLGregorianCalendar;

import org.wattdepot.client.WattDepotClient;
import org.wattdepot.resource.property.jaxb.Properties;
import org.wattdepot.resource.property.jaxb.Property;
import org.wattdepot.resource.sensordata.jaxb.SensorData;
import org.wattdepot.resource.source.jaxb.Source;
import org.wattdepot.util.tstamp.Tstamp;

import smart_grid.Constants;
import smart_grid.home.MAP;
import smart_grid.nan.MPP;
import smart_grid.util.CustomLogger;
import smart_grid.util.PacketData;
import smart_grid.util.SocketUtil;
import smart_grid.wattdepot.WattDepotUtil;

/**
 * 
 * Class that handles each packet received by the monitoring server
 *
 */
class ConnectionHandler implements Runnable {

	/**
	 * Raw datagram; only its first getLength() bytes hold the message text.
	 */
	private DatagramPacket packet;
	
	MonitoringSystem monitoringSystem = null;

	/**
	 * Default Constructor
	 * 
	 * @param packet
	 *            The packet to be handled
	 * @param p_monitoringSystem
	 *            The monitoring system that received the packet
	 */
	public ConnectionHandler(DatagramPacket packet, MonitoringSystem p_monitoringSystem) {
		this.packet = packet;
		this.monitoringSystem = p_monitoringSystem;
		// The thread starts inside the constructor, so the fields are assigned first, so that run
		// sees both of them.
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Map id, timestamp and operation are read for every operation before dispatching. Any
	 * exception thrown while decoding or handling reaches the outer catch, which prints it and
	 * ends handling of this packet.
	 */
	private void handleMessage(String message) {
		PacketData packet = PacketData.decode(message);
		
		try {
			int mapId = packet.getMapId();
			long messageTimestamp = packet.getL("timestamp");
			String operation = packet.getOperation();
		
			if ("register_customer".equals(operation)){
				String ip = packet.get("ip");
				int port = packet.getI("port");
				String coords = packet.get("coords");
				
				System.out.println("register... map id = " + mapId + " operation = " + operation + " ip = " + ip);
				// Every newly registered customer starts at priority THREE; the monitoring loop
				// adjusts it later.
				MAP m = new MAP(mapId, MonitoringSystem.SmartGridPriorityLevel.THREE, ip, port, coords);
				// addMAP returns false for null or for a MAP already in the list, so WattDepot
				// sources are created only on first registration. The confirmation below is sent
				// either way, so a repeated registration is still answered.
				if(monitoringSystem.addMAP(m)) {
					if (MonitoringSystem.withWattdepot) {
						createWattdepotMap(m.getId(), coords);
					}
				}
				confirmRegisterCustomer(m.getId(), m.getIp(), m.getPort(), coords);
			} else if ("information_notification".equals(operation)){
				String notification_type = packet.get("notification_type");
				double value = packet.getD("value");
				
				MAP map = MAP.findMAP(monitoringSystem.getMaps(), mapId);
				
				// Rewrites every occurrence of the operation name in the raw text and keeps the
				// other fields, so the reply echoes the original data. The pattern has no regex
				// metacharacters, so replaceAll matches it literally.
				String newMessage = message.replaceAll("information_notification", "confirm_information_notification");
				// Queues the confirmation on the "notifications" queue for the MPP, using the
				// MAP's current priority and id. The last argument is the message length plus a
				// fixed 69.
				MonitoringSystem.admissionControl.addPacketToProcess("notifications", MPP.MY_IP, Constants.SMART_GRID_MPP_PORT, newMessage, map.getCurrentPriority(), map.getId(), newMessage.length()+69);
				// With WattDepot on, the reading goes to the source named by
				// Constants.sensorNameCurrent(mapId, 1), the same name createWattdepotMap
				// registered and the main loop queries. Otherwise it is kept on the MAP in memory.
				if ("powerCh1".equals(notification_type)){
					if(MonitoringSystem.withWattdepot){
						WattDepotClient client = WattDepotUtil.getWattDepotClient();
						// The timestamp comes from the message, not from receipt time, so stored
						// data follows the sender's clock.
						XMLGregorianCalendar timestamp = Tstamp.makeTimestamp(messageTimestamp);
						Property prop = new Property("powerConsumed", value);
						String sourceUri = Source.sourceToUri(Constants.sensorNameCurrent(mapId, 1), Constants.wattdepotServ());
						SensorData data = new SensorData(timestamp, "Ch1Sensor", sourceUri);
						data.addProperty(prop);
						try {
							// A failed store is printed and does not stop the checks for the other
							// notification types.
							client.storeSensorData(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						map.setCurrentCh1(value);
					}
				}
				if ("powerCh2".equals(notification_type)){
					if(MonitoringSystem.withWattdepot){
						WattDepotClient client = WattDepotUtil.getWattDepotClient();
						XMLGregorianCalendar timestamp = Tstamp.makeTimestamp(messageTimestamp);
						Property prop = new Property("powerConsumed", value);
						String sourceUri = Source.sourceToUri(Constants.sensorNameCurrent(mapId, 2), Constants.wattdepotServ());
						SensorData data = new SensorData(timestamp, "Ch2Sensor", sourceUri);
						data.addProperty(prop);
						try {
							client.storeSensorData(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						map.setCurrentCh2(value);
					}
				}
				if ("temperature".equals(notification_type)){
					if(MonitoringSystem.withWattdepot){
						WattDepotClient client = WattDepotUtil.getWattDepotClient();
						XMLGregorianCalendar timestamp = Tstamp.makeTimestamp(messageTimestamp);
						Property prop = new Property("temperature", value);
						String sourceUri = Source.sourceToUri(Constants.sensorNameTemperature(mapId), Constants.wattdepotServ());
						SensorData data = new SensorData(timestamp, "TemperatureSensor", sourceUri);
						data.addProperty(prop);
						try {
							client.storeSensorData(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						map.setTemperature(value);
					}
				}
			} else if("confirm_change_priority".equals(operation)){
				
				
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Registers three WattDepot sources for a MAP: temperature, current ch1 and current ch2. Each
	 * is in its own try, so an exception on one is logged as an existing source and the next one
	 * is still attempted. If there is no client or it reports unhealthy, it logs once and creates
	 * nothing.
	 */
	private static void createWattdepotMap(int mapId, String coords){
		WattDepotClient client = WattDepotUtil.getWattDepotClient();
		if (client == null || !client.isHealthy()) {
			CustomLogger.info("MonitoringSystem_verbose_logs", "[-] Wattdepot server not started...");
			return;
		}
		
		// creates a Map Temperature sensor
		try{
			Source s = new Source();
			s.setDescription("Map " + mapId + ", temperature sensor.");
			// These names must match the ones used when storing readings in handleMessage and when
			// querying in MonitoringSystem.main.
			s.setName(Constants.sensorNameTemperature(mapId));
			s.setPublic(true);
			s.setVirtual(false);
			s.setCoordinates(coords);
			s.setLocation("In the lab !!!");
			s.setOwner(Constants.wattdepotServ() + "users/" + Constants.WATTDEPOT_SERV_USER);
			// Both styles attach a single typeOfMeter property; here the list is built explicitly,
			// while the current sources below use addProperty.
			Properties properties = new Properties();
			properties.getProperty().add(new Property("typeOfMeter", "temperature"));
			s.setProperties(properties);
			client.storeSource(s, false);
			CustomLogger.info("MonitoringSystem_verbose_logs", "[+] Created map " + mapId + " temperature.");    
		} catch (Exception e) {
			CustomLogger.info("MonitoringSystem_verbose_logs", "Map " + mapId + " temperature already exists.");
		}
		
		// creates a Map Consumption sensor ch1
		try{
			Source s = new Source();
			s.setDescription("Map " + mapId + ", ac current ch1.");
			s.setName(Constants.sensorNameCurrent(mapId, 1));
			s.setPublic(true);
			s.setVirtual(false);
			s.setCoordinates(coords);
			s.setLocation("In the lab !!");
			s.setOwner(Constants.wattdepotServ() + "users/" + Constants.WATTDEPOT_SERV_USER);
			s.addProperty(new Property("typeOfMeter", "consumption"));
			client.storeSource(s, false);
			CustomLogger.info("MonitoringSystem_verbose_logs", "[+] Created map " + mapId + " ac current ch1.");
		} catch (Exception e) {
			CustomLogger.info("MonitoringSystem_verbose_logs", "Map " + mapId + " ch1 already exists.");
		}
		
		// creates a Map Consumption sensor ch2
		try{
			Source s = new Source();
			s.setDescription("Map " + mapId + ", ac current ch2.");
			s.setName(Constants.sensorNameCurrent(mapId, 2));
			s.setPublic(true);
			s.setVirtual(false);
			s.setCoordinates(coords);
			s.setLocation("In the lab !!");
			s.setOwner(Constants.wattdepotServ() + "users/" + Constants.WATTDEPOT_SERV_USER);
			s.addProperty(new Property("typeOfMeter", "consumption"));
			client.storeSource(s, false);
			CustomLogger.info("MonitoringSystem_verbose_logs", "[+] Created map " + mapId + " ac current ch2.");
		} catch (Exception e) {
			CustomLogger.info("MonitoringSystem_verbose_logs", "Map " + mapId + " ch2 already exists.");
		}
	}
	
	@Override
	public void run() {
		try {
			// Decodes only the received bytes with the platform default charset; an exception is
			// printed so the thread ends quietly.
			handleMessage(new String(packet.getData(), 0, packet.getLength()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the confirm_register_customer message, echoing ip, port and coords as text fields
	 * under the given map id.
	 */
	public static String confirmRegisterCustomerMessage(int mapId, String ip, int port, String coords){
		PacketData d = new PacketData("confirm_register_customer", mapId);
		d.addData("ip", ip);
		d.addData("port", "" + port);
		d.addData("coords", coords);
		return d.toString();
	}
	
	private static void confirmRegisterCustomer(int mapId, String ip, int port, String coords) {
		try {
			String toSend = confirmRegisterCustomerMessage(mapId, ip, port, coords);
			System.out.println("toooooo... send = " + toSend);
			// Goes to the MPP, not to the customer's ip and port; those travel only inside the
			// message.
			SocketUtil.send(MPP.MY_IP, Constants.SMART_GRID_MPP_PORT, toSend);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
