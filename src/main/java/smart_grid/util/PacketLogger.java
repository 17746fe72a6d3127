package smart_grid.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

import smart_grid.admission_control.QueuedPacket;

/*
 * This class handles logging of relevant info about whether packets are received or dropped in order to
 * use this log for collecting statistics on the simulation.
 */
public class PacketLogger {
    
    /*
     * Adds a message to the log file regarding a dropped packet.
     */
    public synchronized static void addDrop(String nameLogger, QueuedPacket p) {
        String msg = "D " + p.getFromMapId() + " " + p.getMessageType() + " " + p.getLevel().ordinal() + " " + p.getColor() + " " + p.getPacketSizeInBytes();

        log(nameLogger, msg);
    }
    
    /*
     * Adds a message to the log file regarding a received packet.
     */
    public synchronized static void addReceive(String nameLogger, int mapId, long delay, int packetSize) {
        String msg = "R " + mapId + " " + delay + " " + packetSize;
        
        log(nameLogger, msg);
    }
    
    /*
     * Writes a message to a file.
     */
    private static void log(String nameLogger, String message) {
        Date date = new Date();
        String completeMessage = date.getTime() + " " + message + " " + date.toString() + "\n";
        
        try{
            // Create file 
            FileWriter fstream = new FileWriter(nameLogger + "-uber_stats.txt",true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(completeMessage);
            //Close the output stream
            out.close();
        } catch (Exception e) { //Catch exception if any
            e.printStackTrace();
        }
    }
}
