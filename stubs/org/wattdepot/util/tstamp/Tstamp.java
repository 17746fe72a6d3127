/*
 * Stand-in for WattDepot's Tstamp, which makes the timestamps of sensor data (see
 * stubs/org/wattdepot/client/WattDepotClient).
 */
package org.wattdepot.util.tstamp;

import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class Tstamp {

    public static XMLGregorianCalendar makeTimestamp() {
        return makeTimestamp(System.currentTimeMillis());
    }

    public static XMLGregorianCalendar makeTimestamp(long millis) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(millis);
        return DatatypeFactory.newDefaultInstance().newXMLGregorianCalendar(calendar);
    }

    public static XMLGregorianCalendar incrementMinutes(XMLGregorianCalendar timestamp, int minutes) {
        return makeTimestamp(timestamp.toGregorianCalendar().getTimeInMillis() + minutes * 60000L);
    }
}
