/*
 * Starts the DMS and the MPP once through their mains on daemon threads, then plays homes as
 * loopback UDP sockets and checks what comes back, both as decoded replies and as lines counted in
 * the programs' log and stats files. The tests share the one running pair, so each uses a map id
 * of its own and counts a log line before acting and again after, so lines already in a file do
 * not matter.
 */
package smart_grid;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.wattdepot.resource.sensordata.jaxb.SensorData;
import org.wattdepot.util.tstamp.Tstamp;

import smart_grid.dms.MonitoringSystem;
import smart_grid.home.HomeSensingApp;
import smart_grid.nan.MPP;
import smart_grid.util.PacketData;
import smart_grid.util.SocketUtil;
import smart_grid.wattdepot.WattDepotUtil;

/**
 * The DMS and the MPP, started once by their own mains, with homes played by UDP sockets on 127.0.0.1.
 */
class SmartGridTest {

	private static final String DMS_LOG = "MonitoringSystem_verbose_logs-uber_stats_verbose.txt";
	private static final String MPP_LOG = "MPP_verbose_logs-uber_stats_verbose.txt";

	@BeforeAll
	static void startPrograms() throws Exception {
		// Counted before the start so that Started lines already in the logs are not taken for
		// this run.
		int dmsStarts = count(DMS_LOG, "[+] Started");
		int mppStarts = count(MPP_LOG, "[+] Started");
		start(() -> MonitoringSystem.main(new String[0]));
		start(() -> MPP.main(new String[0]));
		// waitUntil returns silently on timeout, so the assertion below is what fails.
		waitUntil(() -> count(DMS_LOG, "[+] Started") > dmsStarts && count(MPP_LOG, "[+] Started") > mppStarts);
		assertTrue(count(DMS_LOG, "[+] Started") > dmsStarts && count(MPP_LOG, "[+] Started") > mppStarts, "the DMS and the MPP did not start");
	}

	private static void start(Runnable program) {
		Thread t = new Thread(program);
		// Daemon threads do not keep the JVM alive once the tests end.
		t.setDaemon(true);
		t.start();
	}

	@Test
	void registrationIsConfirmedToTheHomeAndAddsTheMapOnce() throws Exception {
		int added = count(DMS_LOG, "[+] added a new MAP");
		try (Home home = new Home(101)) {
			// The Home constructor has already sent the registration, and the confirmation must
			// echo this map id and the home's own port.
			PacketData confirm = home.await("confirm_register_customer");
			assertEquals(101, confirm.getMapId());
			assertEquals(home.socket.getLocalPort(), confirm.getI("port"));

			// Registering the same map a second time is confirmed again, yet the DMS log must show
			// only one added MAP.
			home.send(HomeSensingApp.registerCustomerMessage(101, "127.0.0.1", home.socket.getLocalPort(), "21.3,-157.8"));
			home.await("confirm_register_customer");
			assertEquals(added + 1, count(DMS_LOG, "[+] added a new MAP"));
		}
	}

	@Test
	void readingIsConfirmedBackToTheMpp() throws Exception {
		Path stats = Path.of("MPP-map-102-uber_stats.txt");
		Files.deleteIfExists(stats);
		try (Home home = new Home(102)) {
			home.await("confirm_register_customer");
			home.send(HomeSensingApp.notificationInformationMessage(102, "temperature", 21.5, true));
			waitUntil(() -> count(stats.toString(), " R 102 ") > 0);
			assertEquals(1, count(stats.toString(), " R 102 "));
		}
	}

	@Test
	void priorityFollowsTheCh1Reading() throws Exception {
		try (Home home = new Home(103)) {
			// After registration the map gets a priority worth 610 tokens, and a powerCh1 reading
			// of 120.0 brings it to 70.
			assertEquals(610, home.await("change_priority").getI("nb_tokens"));
			home.send(HomeSensingApp.notificationInformationMessage(103, "powerCh1", 120.0, false));
			assertEquals(70, home.await("change_priority").getI("nb_tokens"));
		}
	}

	@Test
	void priorityConfirmationIsSentOnToTheDms() throws Exception {
		String log = "MPP_admission_control_verbose_logs-uber_stats_verbose.txt";
		try (Home home = new Home(104)) {
			home.await("change_priority");
			// Counted once the priority change has arrived, and the home's confirmation below must
			// add exactly one sending line.
			int sent = count(log, "sending packet.");
			PacketData d = new PacketData("confirm_change_priority", 104);
			d.addData("priority", "0");
			home.send(d.toString());
			waitUntil(() -> count(log, "sending packet.") > sent);
			assertEquals(sent + 1, count(log, "sending packet."));
		}
	}

	@Test
	void aSecondStartIsRefused() throws Exception {
		int dmsRefusals = count(DMS_LOG, "[-] Can't start server");
		int mppRefusals = count(MPP_LOG, "[-] Can't start server");
		// Both programs already run from startPrograms, so each second main must log a refusal and
		// return, and the test fails if either blocks for more than 5 s.
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> {
			MonitoringSystem.main(new String[0]);
			MPP.main(new String[0]);
		});
		assertEquals(dmsRefusals + 1, count(DMS_LOG, "[-] Can't start server"));
		assertEquals(mppRefusals + 1, count(MPP_LOG, "[-] Can't start server"));
	}

	@Test
	void wattdepotReadingOfZeroRaisesThePriority() throws Exception {
		// A static flag shared by every test, which the finally block turns back off.
		MonitoringSystem.withWattdepot = true;
		try (Home home = new Home(105)) {
			home.await("confirm_register_customer");
			home.send(HomeSensingApp.notificationInformationMessage(105, "powerCh1", 0.0, false));
			assertEquals(610, home.await("change_priority").getI("nb_tokens"));

			// Reads back the sensor data stored in the last two minutes under the source named for
			// map 105, which must hold exactly one reading with powerConsumed 0.0.
			List<SensorData> stored = WattDepotUtil.getWattDepotClient().getSensorDatas(Constants.sensorNameCurrent(105, 1),
					Tstamp.incrementMinutes(Tstamp.makeTimestamp(), -2), Tstamp.makeTimestamp());
			assertEquals(1, stored.size());
			assertEquals(0.0, Double.valueOf(stored.get(0).getProperty("powerConsumed")));
		} finally {
			MonitoringSystem.withWattdepot = false;
		}
	}

	/**
	 * Waits up to 10 s for the condition; the caller asserts what it needs afterwards.
	 */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while(!condition.call() && System.currentTimeMillis() < end){
			Thread.sleep(50);
		}
	}

	private static int count(String file, String text) throws Exception {
		Path p = Path.of(file);
		// A file not yet written counts as no matches rather than an error.
		if(!Files.exists(p)){
			return 0;
		}
		// Counts matching lines, not occurrences, so a line holding the text twice counts once.
		return (int) Files.readAllLines(p).stream().filter(l -> l.contains(text)).count();
	}

	/**
	 * A home on 127.0.0.1 that registers with the MPP as it opens.
	 */
	private static class Home implements AutoCloseable {
		final DatagramSocket socket;

		Home(int mapId) throws Exception {
			// Port 0 takes any free port on the loopback address, and registration tells the MPP
			// which one.
			socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			// Makes each receive give up after 10 s with SocketTimeoutException, which await turns
			// into a failure.
			socket.setSoTimeout(10000);
			send(HomeSensingApp.registerCustomerMessage(mapId, "127.0.0.1", socket.getLocalPort(), "21.3,-157.8"));
		}

		void send(String message) throws Exception {
			SocketUtil.send("127.0.0.1", Constants.SMART_GRID_MPP_PORT, message);
		}

		/**
		 * The next message of this operation, the others passed over; fails after 10 s.
		 */
		PacketData await(String operation) throws Exception {
			// The 10 s limit restarts with each datagram, so a stream of other operations can keep
			// this waiting longer.
			while(true){
				DatagramPacket p;
				try {
					p = SocketUtil.receive(socket);
				} catch (SocketTimeoutException e) {
					return fail("no " + operation + " within 10 s");
				}
				PacketData d = PacketData.decode(new String(p.getData(), 0, p.getLength()));
				if(operation.equals(d.getOperation())){
					return d;
				}
			}
		}

		@Override
		public void close() {
			socket.close();
		}
	}
}
