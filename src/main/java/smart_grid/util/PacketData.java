/*
 * Holds a message as an operation, a customer id and ordered key/value pairs, and turns it to and
 * from text of "key=value" fields joined by ";". toString writes customer_id and operation first,
 * then the pairs, then a timestamp taken at call time; decode reads such text back, sending
 * customer_id and operation to their fields and every other key, timestamp included, into
 * contents.
 */
package smart_grid.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/*
 * This class is meant to encapsulate relevant data of a packet that is being sent or received through a network.
 */
public class PacketData {
    private String              operation   = "";
    /**
     * Stays 0 when no customer_id field is read.
     */
    private int                 mapId       = 0;
    
    private List<Pair<String, String>> contents = new ArrayList<Pair<String, String>>();
    
    public PacketData() {
    }
    
    public PacketData(String p_operation, int p_mapId) {
        operation = p_operation;
        mapId = p_mapId;
    }
    
    public static PacketData decode(String message) {
        PacketData d = new PacketData();
        
        String[] variables = message.split(";");
        
        for (String v : variables) {
            // Only fragments that split into exactly two parts are kept: "k=a=b" and "k=" are both
            // skipped, the latter because split drops trailing empty strings.
            String[] parts = v.split("=");
            if (parts.length == 2) {
                String key      = parts[0];
                String value    = parts[1];
    
                if (key.equals("customer_id")) {
                    // Throws NumberFormatException on a non-numeric id, ending the whole decode.
                    d.setMapId(Integer.valueOf(value));
                } else if (key.equals("operation")) {
                    d.setOperation(value);
                } else {
                    d.addData(key, value);
                }
            }
        }
        
        return d;
    }
    
    public PacketData(String message) {
        String[] variables = message.split(";");
        
        for (String v : variables) {
            String[] parts = v.split("=");
            String key      = parts[0];
            // Unlike decode, a fragment with no "=" is kept with an empty value, and in "k=a=b"
            // only "a" is kept.
            String value    = parts.length > 1 ? parts[1] : "";

            if (key.equals("customer_id")) {
                mapId = Integer.valueOf(value);
            } else if (key.equals("operation")) {
                operation = value;
            } else {
                contents.add(new Pair<String, String>(key, value));
            }
        }
    }
    
    public String get(String key) {
        Iterator<Pair<String, String>> iterator = contents.iterator();
        while (iterator.hasNext()) {
            Pair<String, String> c = iterator.next();
            // With duplicate keys the first one added wins.
            if (c.getFirst().equals(key)) {
                return c.getSecond();
            }
        }
        
        // An absent key gives "", so getI, getL and getD then throw NumberFormatException.
        return "";
    }
    
    public int getI(String key) {
        return Integer.valueOf(get(key));
    }
    
    public long getL(String key) {
        return Long.valueOf(get(key));
    }
    
    public double getD(String key) {
        return Double.valueOf(get(key));
    }
    
    public void addData(String key, String value) {
        contents.add(new Pair<String, String>(key, value));
    }
    
    @Override
    public String toString() {
        String s = "customer_id=" + mapId + ";operation=" + operation;
        
        for (Pair<String, String> c : contents) {
            s += ";" + c.getFirst() + "=" + c.getSecond();
        }

        // Added on every call, so if contents already hold a timestamp the text has two, and get
        // returns the earlier one.
        s += ";timestamp=" + new Date().getTime();
        return s;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }
}
