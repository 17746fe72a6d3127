/*
 * Runs the monitoring server. A receive thread spawns a ConnectionHandler for each UDP datagram on
 * the monitoring port, while main starts the admission-control classifier and sender. Main then
 * recomputes each registered MAP's priority from its latest ch1 power reading, roughly once per
 * second. That reading comes from the last two minutes of WattDepot data when the wattdepot system
 * property is true, and otherwise from the value the handlers stored on the MAP. A priority change
 * updates the MAP, resizes its token bucket and sends change_priority to the MPP.
 */
package smart_grid.dms;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import javax.xml.datatype.XMLGregorianCalendar;

import org.wattdepot.client.WattDepotClient;
import org.wattdepot.resource.sensordata.jaxb.SensorData;
import org.wattdepot.util.tstamp.Tstamp;

import smart_grid.Constants;
import smart_grid.admission_control.PacketClassifier;
import smart_grid.admission_control.PacketsSender;
import smart_grid.admission_control.UberAdaptiveAdmissionControl;
import smart_grid.home.MAP;
import smart_grid.nan.MPP;
import smart_grid.util.CustomLogger;
import smart_grid.util.PacketData;
import smart_grid.util.SocketUtil;
import smart_grid.wattdepot.WattDepotUtil;

public class MonitoringSystem implements Runnable {
	
	/**
	 * Ordinals 0 to 3 are what travel in messages: MAPPriorityMessage sends the ordinal and
	 * priorityFromString maps it back.
	 */
	public enum SmartGridPriorityLevel {
		ONE, TWO, THREE, INVALID;
	} 
	
	private DatagramSocket server;
	private int port = Constants.SMART_GRID_MONITORING_SYSTEM_PORT;
	private boolean alive = false;
	/**
	 * Copy-on-write lets the main loop iterate over a snapshot while handler threads add MAPs
	 * concurrently.
	 */
	private List<MAP> maps = new CopyOnWriteArrayList<MAP>();
	
	public static Semaphore semaphore = new Semaphore(1);
	public static  UberAdaptiveAdmissionControl admissionControl = new UberAdaptiveAdmissionControl("MonitoringSystem");
	
	/**
	 * Read once at class load; true only when the wattdepot system property equals "true",
	 * ignoring case.
	 */
	public static boolean withWattdepot = Boolean.getBoolean("wattdepot");
	
	public static final String MY_IP = System.getProperty("dms.ip", "192.168.2.117");
	
	/**
	 * @return the maps
	 */
	public List<MAP> getMaps() {
		return maps;
	}

	/**
	 * Creates the Monitoring Server
	 */
	public MonitoringSystem() {
		// If binding the port fails, alive stays false and main logs an error and returns.
		try {
			server = new DatagramSocket(port);
			alive = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a decimal string and returns the level with that ordinal: "0" gives ONE, "2" gives
	 * THREE. Numbers outside 0 to 3 give INVALID, and non-numeric text throws
	 * NumberFormatException from Integer.valueOf.
	 */
	public static SmartGridPriorityLevel priorityFromString(String priority) {
	    for (SmartGridPriorityLevel l : SmartGridPriorityLevel.values()) {
	    	if (Integer.valueOf(priority) == l.ordinal()) return l;
	    }
	    return SmartGridPriorityLevel.INVALID;
	}
	
	/**
	 * 40 and above gives ONE, 30 up to 40 gives TWO, and anything lower gives THREE; for example,
	 * 35.5 gives TWO. NaN fails both comparisons and gives THREE.
	 */
	private static SmartGridPriorityLevel determineTemperaturePriorityLevel(double temperature) {
	    if (temperature >= 40.0){
	    	return SmartGridPriorityLevel.ONE;
	    }
	    else if ((temperature < 40.0) && (temperature >= 30.0)){
	    	return SmartGridPriorityLevel.TWO;
	    }
	    else{
	    	return SmartGridPriorityLevel.THREE;
	    }
	}
	
	/**
	 * Zero or negative watts, for example an idle channel reading 0.0, gives ONE; any positive
	 * value gives THREE.
	 */
	private static SmartGridPriorityLevel determineWattPriorityLevel(double watts) {
	    if (watts <= 0.0){
	    	return SmartGridPriorityLevel.ONE;
	    }
	    else{
	    	return SmartGridPriorityLevel.THREE;
	    }
	}

	/**
	 * Sends the MAP's stored priority ordinal, so the caller must set the new priority first.
	 */
	private static String MAPPriorityMessage(MAP map) {
		PacketData d = new PacketData("change_priority", map.getId());
		d.addData("priority", "" + map.getCurrentPriority().ordinal());
		return d.toString();
	}

	/**
	 * @param map
	 * @param priority
	 */
	private static void notifyNewPriority(MAP map, SmartGridPriorityLevel priority) {
		// Set first because determineNbTokens and the message both read the MAP's current
		// priority.
		map.setCurrentPriority(priority);
		int nbTokens = admissionControl.determineNbTokens(map);
		// Uses the same "map-<id>" bucket key that addMAP created.
		admissionControl.changeNbTokens("map-" + map.getId(), nbTokens);
		try {
			System.out.println(MAPPriorityMessage(map));
			// If sending fails, the priority and bucket are already changed. The loop compares
			// against the stored priority, so it will not resend until the level changes again.
			SocketUtil.send(MPP.MY_IP, Constants.SMART_GRID_MPP_PORT, MAPPriorityMessage(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<MAP> getMAPs() {
		return maps;
	}

	/**
	 * Starts the server, the packet classifier and the sender, then
	 * re-evaluates the priority of every MAP once per second.
	 * 
	 * @param args
	 *            No command-line arguments used.
	 */
	public static void main(String[] args) {
		MonitoringSystem myself = new MonitoringSystem();
		if (!myself.alive) {
			CustomLogger.error("MonitoringSystem_verbose_logs", "[-] Can't start server Monitoring System.");
			return;
		}
		
		Thread t = new Thread(myself);
		t.start();
		
		PacketClassifier packetClassifier = new PacketClassifier(admissionControl.semaphoreGeneralQueue(), admissionControl);
		Thread threadPacketClassifier = new Thread(packetClassifier);
		threadPacketClassifier.start();
		
		PacketsSender sender = new PacketsSender(admissionControl, "MonitoringSystem");
		sender.start();
		
		
		while(true) {
			try{
				if(withWattdepot){
					// The class monitor is held for the whole pass, so a concurrent addMAP waits
					// until the pass finishes.
					synchronized(MonitoringSystem.class) {
						for(MAP map : myself.getMAPs()) {
							WattDepotClient client = WattDepotUtil.getWattDepotClient();
							XMLGregorianCalendar end = Tstamp.makeTimestamp();
							// Queries a window from two minutes ago to now; if it is empty, the
							// MAP's priority is left unchanged.
							XMLGregorianCalendar start = Tstamp.incrementMinutes(end, -2);
							try {
								List<SensorData> dataList = client.getSensorDatas(Constants.sensorNameCurrent(map.getId(), 1), start, end);
								if(dataList.size() > 0) {
									// The last element of the returned list is taken as the latest
									// reading.
									SensorData lastData = dataList.get(dataList.size()-1);
									// Parses the powerConsumed property, the same name
									// ConnectionHandler writes.
									double lastWatts = Double.valueOf(lastData.getProperty("powerConsumed"));
									System.out.println("LASTTTTTTTTTT lastWatts = " + lastWatts);
									SmartGridPriorityLevel newPriorityLevel = determineWattPriorityLevel(lastWatts);
									if (map.getCurrentPriority() != newPriorityLevel){
										notifyNewPriority(map, newPriorityLevel);
									}
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}
				} else {
					for(MAP map : myself.getMAPs()) {
						// Uses the ch1 value that ConnectionHandler stored when the latest
						// powerCh1 notification arrived.
						double lastWatts = map.getCurrentCh1();
						System.out.println("LASTTTTTTTTTT lastWatts = " + lastWatts);
						SmartGridPriorityLevel newPriorityLevel = determineWattPriorityLevel(lastWatts);
						if (map.getCurrentPriority() != newPriorityLevel){
							notifyNewPriority(map, newPriorityLevel);
						}
					}
				}
				try {
					// Sleeps after the pass, so each cycle lasts one second plus the time the pass
					// takes.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Closes the socket if this object is ever finalized; close errors are printed.
	 */
	@Override
    protected void finalize()
    {
		CustomLogger.error("MonitoringSystem_verbose_logs", "[+] Closing Monitoring System port " + port);
		try{
			server.close();
		}catch(Exception e){
			e.printStackTrace();
		}
    }

	/**
	 * Receives packets forever and hands each one to a ConnectionHandler.
	 */
	@Override
	public void run() {
		DatagramPacket packet;
		CustomLogger.info("MonitoringSystem_verbose_logs", "[+] Started Monitoring System server...");
		while (true) {
			try {
				// Blocks until a datagram arrives; each one is handled on its own thread, so
				// receiving resumes at once. Errors are printed and the loop continues.
				packet = SocketUtil.receive(server);
				new ConnectionHandler(packet, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean addMAP(MAP m) {
		synchronized(MonitoringSystem.class) {
			// contains relies on MAP.equals, so a MAP that compares equal to one already listed is
			// not added again.
			if (m != null && !maps.contains(m)) {
				maps.add(m);
				CustomLogger.info("MonitoringSystem_verbose_logs", "[+] added a new MAP. Current MAPs:");
				MAP.printMAPs(maps);
				// Creates the "map-<id>" bucket sized from the MAP's initial priority;
				// notifyNewPriority later resizes the same key.
				admissionControl.addBucket("map-" + m.getId(), admissionControl.determineNbTokens(m));
				return true;
			}
			return false;
		}
	}
	
}
