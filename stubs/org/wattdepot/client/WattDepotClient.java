/*
 * Stand-in for the WattDepot client, which no package registry serves, written from the smart grid's
 * calls alone. It stands in for the WattDepot server too: no HTTP, and the sources and sensor data it
 * is given are kept in memory, shared by every client of this process, for as long as it runs.
 */
package org.wattdepot.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import org.wattdepot.resource.sensordata.jaxb.SensorData;
import org.wattdepot.resource.source.jaxb.Source;

public class WattDepotClient {
    // The stand-in server's data: the sensor data of each stored source, by source name.
    private static final Map<String, List<SensorData>> sources = new HashMap<String, List<SensorData>>();

    public WattDepotClient(String serverUri, String user, String password) {
    }

    public boolean isHealthy() {
        return true;
    }

    /*
     * Stores a source. A name already held is refused unless overwrite is set.
     */
    public boolean storeSource(Source source, boolean overwrite) {
        synchronized (sources) {
            if (sources.containsKey(source.getName()) && !overwrite) {
                throw new IllegalStateException("Source " + source.getName() + " already exists.");
            }
            sources.put(source.getName(), new ArrayList<SensorData>());
            return true;
        }
    }

    /*
     * Stores sensor data under the source that its URI names, which must be stored already.
     */
    public boolean storeSensorData(SensorData data) {
        String name = data.getSource().substring(data.getSource().lastIndexOf('/') + 1);
        synchronized (sources) {
            dataOf(name).add(data);
            return true;
        }
    }

    /*
     * Returns the source's sensor data with timestamps from start to end, both included, oldest first.
     */
    public List<SensorData> getSensorDatas(String sourceName, XMLGregorianCalendar start, XMLGregorianCalendar end) {
        long from = millis(start);
        long to = millis(end);
        List<SensorData> found = new ArrayList<SensorData>();
        synchronized (sources) {
            for (SensorData d : dataOf(sourceName)) {
                long time = millis(d.getTimestamp());
                if (time >= from && time <= to) {
                    found.add(d);
                }
            }
        }
        found.sort(Comparator.comparingLong(d -> millis(d.getTimestamp())));
        return found;
    }

    private static List<SensorData> dataOf(String sourceName) {
        List<SensorData> data = sources.get(sourceName);
        if (data == null) {
            throw new IllegalArgumentException("Unknown source " + sourceName);
        }
        return data;
    }

    private static long millis(XMLGregorianCalendar timestamp) {
        return timestamp.toGregorianCalendar().getTimeInMillis();
    }
}
