/*
 * Receives UDP datagrams on the MPP port, keeps the list of registered MAPs and holds the one
 * admission-control instance that queues outgoing packets. main builds the MPP, stops if the
 * socket could not be bound, then starts the receive loop, a PacketClassifier thread and a
 * PacketsSender, all sharing that static instance. Each received datagram goes to a
 * ConnectionHandler, which runs in its own thread and calls back into addMAP and getMaps.
 */
package smart_grid.nan;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import smart_grid.Constants;
import smart_grid.admission_control.PacketClassifier;
import smart_grid.admission_control.PacketsSender;
import smart_grid.admission_control.UberAdaptiveAdmissionControl;
import smart_grid.home.MAP;
import smart_grid.util.CustomLogger;
import smart_grid.util.SocketUtil;

/*
 * This class manages communications between the MAPs and the CSP. It sends and receives messages and
 * everything goes through this component.
 */
public class MPP implements Runnable {
    /**
     * Bound in the constructor; stays null if binding fails.
     */
    private DatagramSocket server;
    private int             port            = Constants.SMART_GRID_MPP_PORT;
    /**
     * Set only after the socket is bound; main checks it before starting any thread.
     */
    private boolean         alive           = false;

    /**
     * A copy-on-write list lets handler threads read it through getMaps while addMAP appends.
     */
    private List<MAP>       maps            = new CopyOnWriteArrayList<MAP>();

    /**
     * Static, so every handler thread, the classifier and the sender use the same queues and token
     * buckets.
     */
    public  static UberAdaptiveAdmissionControl    admissionControl = new UberAdaptiveAdmissionControl("MPP");
    
    /**
     * Read from the mpp.ip system property, with a fixed fallback when it is unset.
     */
    public  static final String MY_IP       = System.getProperty("mpp.ip", "192.168.2.110");
    
    /*
     * Constructor
     */
    public MPP() {
        try {
            // Fails if the port cannot be bound; the exception is printed and alive stays false.
            server  = new DatagramSocket(port);
            alive   = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * Main application of MPP. Starts a server that listens to the default port.
     */
    public static void main(String[] args) {
    	
    	final MPP myself = new MPP();

        if (!myself.alive) {
            CustomLogger.error("MPP_verbose_logs", "[-] Can't start server MPP.");
            return;
        }
        
        final Thread t = new Thread(myself);
        t.start();
        
        // The classifier gets the general-queue semaphore of the shared admission control.
        PacketClassifier packetClassifier = new PacketClassifier(admissionControl.semaphoreGeneralQueue(), admissionControl);
        Thread threadPacketClassifier = new Thread(packetClassifier);
        threadPacketClassifier.start();

        PacketsSender sender = new PacketsSender(admissionControl, "MPP");
        sender.start();
        
    }

    /*
     * Closes the server socket.
     */
    @Override
    protected void finalize() {
        CustomLogger.info("MPP_verbose_logs", "[+] Closing MPP port " + port);
        try { server.close(); } catch (Exception e) { e.printStackTrace(); }
    }

    /*
     * Runs server.
     */
    @Override
    public void run() {
        CustomLogger.info("MPP_verbose_logs", "[+] Started MPP server...");

        // Never exits; a failure on one receive is printed and the loop goes on.
        while (true) {
            try {
                DatagramPacket packet = SocketUtil.receive(server);
                
                CustomLogger.info("MPP_verbose_logs", "received packet L = " + packet.getLength());
                // The handler starts its own thread, so the loop returns to receiving at once.
                new ConnectionHandler(packet, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /*
     * Adds a new map to the list.
     */
    public synchronized void addMAP(MAP m) {
        // synchronized keeps the check and add together across handler threads; a null or already
        // listed MAP is skipped, so no second bucket is made.
        if (m != null && !maps.contains(m)) {
            maps.add(m);
            
            CustomLogger.info("MPP_verbose_logs", "[+] added a new MAP. Current MAPs:");
            MAP.printMAPs(maps);
            
            // The key "map-<id>" must match the one used when tokens are changed for that MAP.
            admissionControl.addBucket("map-" + m.getId(), admissionControl.determineNbTokens(m));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MAP> getMaps() {
        return maps;
    }
}
