package smart_grid.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;
import java.util.logging.Logger;

/*
 * Provides the class Logger with some more functionality in order to make standardized logging easier.
 * This class is meant to produce verbose logs while the one in PacketLogger is for producing simulation statistics.
 */
public class CustomLogger {
    private static Logger logger = null;
    
    /*
     * Writes an informational message to the log file.
     */
    public synchronized static void info(String loggerName, String msg) {
        log(loggerName, "INFO", msg);
    }

    /*
     * Writes an error message to the log file.
     */
    public synchronized static void error(String loggerName, String msg) {
        log(loggerName, "ERROR", msg);
    }
    
    /*
     * Writes a message to a file.
     */
    private static void log(String nameLogger, String severity, String message) {
        Date date = new Date();
        String completeMessage = date.getTime() + " [" + severity + "] " + message + " " + date.toString() + "\n";
        
        try{
            // Create file 
            FileWriter fstream = new FileWriter(nameLogger + "-uber_stats_verbose.txt",true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(completeMessage);
            //Close the output stream
            out.close();
        } catch (Exception e) { //Catch exception if any
            e.printStackTrace();
        }
    }
}
