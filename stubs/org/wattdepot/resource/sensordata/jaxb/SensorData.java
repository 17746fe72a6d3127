/*
 * Stand-in for WattDepot's SensorData, one timestamped reading of a source (see
 * stubs/org/wattdepot/client/WattDepotClient).
 */
package org.wattdepot.resource.sensordata.jaxb;

import javax.xml.datatype.XMLGregorianCalendar;

import org.wattdepot.resource.property.jaxb.Properties;
import org.wattdepot.resource.property.jaxb.Property;

public class SensorData {
    private XMLGregorianCalendar timestamp;
    private String source;
    private Properties properties = new Properties();

    public SensorData(XMLGregorianCalendar timestamp, String tool, String sourceUri) {
        this.timestamp = timestamp;
        this.source = sourceUri;
    }

    public void addProperty(Property property) {
        properties.getProperty().add(property);
    }

    /*
     * Returns the value of the property with this key, or null when there is none.
     */
    public String getProperty(String key) {
        for (Property p : properties.getProperty()) {
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public String getSource() {
        return source;
    }
}
