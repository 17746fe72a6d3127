package smart_grid.nan;

import java.net.DatagramPacket;
import java.util.Date;

import smart_grid.Constants;
import smart_grid.dms.MonitoringSystem;
import smart_grid.home.HomeSensingApp;
import smart_grid.home.MAP;
import smart_grid.util.PacketData;
import smart_grid.util.PacketLogger;
import smart_grid.util.SocketUtil;

/*
 * This class retrieves connections to the MPP on the default socket port, adds them to their respective queues
 * with admission control algorithm and sends them to either the CSP or a particular map.
 */
class ConnectionHandler implements Runnable {

    private DatagramPacket packet;
    private MPP             mpp         = null;

    
    /*
     * Constructor. Takes as a parameter the received packet and starts handling it in its own thread.
     */
    public ConnectionHandler(DatagramPacket p_packet, MPP p_mpp) {
        packet = p_packet;
        mpp = p_mpp;

        Thread t = new Thread(this);
        t.start();
    }

    /*
     * Sends a message to the CSP to register a new map.
     */
    private void registerCustomer(int mapId, String ip, int port, String coords) {
        try {
            String message = HomeSensingApp.registerCustomerMessage(mapId, ip, port, coords);
            
            MPP.admissionControl.addPacketToProcess("control", MonitoringSystem.MY_IP, Constants.SMART_GRID_MONITORING_SYSTEM_PORT, message, MonitoringSystem.SmartGridPriorityLevel.THREE, mapId, message.length() + 69);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * Builds the message telling a map its new number of tokens.
     */
    private static String changePriorityMessage(int mapId, int nbTokens) {
        PacketData d = new PacketData("change_priority", mapId);
        d.addData("nb_tokens", "" + nbTokens);
        
        return d.toString();
    }

    
    /*
     * Sends a map its new number of tokens after a priority change.
     */
    private static void changePriority(MAP map, int nbTokens) {
        try {
            SocketUtil.send(map.getIp(), map.getPort(), changePriorityMessage(map.getId(), nbTokens));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * Builds the message for the CSP to confirm changing priority between MAPs and MPP.
     */
    private static String confirmChangePriorityMessage(MAP map) {
        PacketData d = new PacketData("confirm_change_priority", map.getId());
        d.addData("priority", "" + map.getCurrentPriority().ordinal());
        
        return d.toString();
    }

    /*
     * Sends a message to the CSP to confirm changing priority between MAPs and MPP.
     */
    private static void confirmChangePriority(MAP map) {
        try {
            String message = confirmChangePriorityMessage(map); 
            
            MPP.admissionControl.addPacketToProcess("control", MonitoringSystem.MY_IP, Constants.SMART_GRID_MONITORING_SYSTEM_PORT, message, map.getCurrentPriority(), map.getId(), message.length() + 69);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    
    /*
     * Forwards the registration confirmation to the map.
     */
    private static void confirmRegisterCustomer(MAP map, String message) {
        try {
            SocketUtil.send(map.getIp(), map.getPort(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Decodes a message and dispatches it according to its operation.
     */
    private void handleMessage(String message) {
        long currentTimestamp = (new Date()).getTime();

        PacketData packet = PacketData.decode(message);
        
        try {
            int     mapId = packet.getMapId();
            String  operation = packet.getOperation();
            long    messageTimestamp = packet.getL("timestamp");
            
            if ("change_priority".equals(operation)) {
                int priority = packet.getI("priority");
                MAP map = MAP.findMAP(mpp.getMaps(), mapId);
                
                map.setCurrentPriority(MonitoringSystem.priorityFromString("" + priority));
                
                int nbTokens = MPP.admissionControl.determineNbTokens(map);
                MPP.admissionControl.changeNbTokens("map-" + map.getId(), nbTokens);
                
                changePriority(map, nbTokens);
            } else if ("register_customer".equals(operation)) { // MPP to CSP
                String ip = packet.get("ip");
                int port = packet.getI("port");
                String coords = packet.get("coords");
                
                MAP m = new MAP(mapId, MonitoringSystem.SmartGridPriorityLevel.THREE, ip, port, coords);
                mpp.addMAP(m);
                
                registerCustomer(mapId, ip, port, coords);
            } else if ("confirm_register_customer".equals(operation)) { // CSP to MPP
                MAP map = MAP.findMAP(mpp.getMaps(), mapId);
                confirmRegisterCustomer(map, message);
            } else if ("information_notification".equals(operation)) {
                String notification_type = packet.get("notification_type");
                double value = packet.getD("value");
                boolean inAttack = message.indexOf("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA") > 0;
                String newMessage = HomeSensingApp.notificationInformationMessage(mapId, notification_type, value, inAttack);
                
                MAP map = MAP.findMAP(mpp.getMaps(), mapId);
                MPP.admissionControl.addPacketToProcess("notifications", MonitoringSystem.MY_IP, Constants.SMART_GRID_MONITORING_SYSTEM_PORT, newMessage, map.getCurrentPriority(), map.getId(), newMessage.length() + 69);
            } else if ("confirm_change_priority".equals(operation)) { // CSP to MPP
                MAP map = MAP.findMAP(mpp.getMaps(), mapId);
                confirmChangePriority(map);
            } else if ("confirm_information_notification".equals(operation)) {
                long delay = (currentTimestamp - messageTimestamp);
                PacketLogger.addReceive("MPP-map-" + mapId, mapId, delay, message.length() + 69);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /*
     * Parses the message and responds accordingly.
     */
    @Override
    public void run() {
        try {
            handleMessage(new String(packet.getData(), 0, packet.getLength()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
