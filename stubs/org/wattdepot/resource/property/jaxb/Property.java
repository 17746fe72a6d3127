/*
 * Stand-in for WattDepot's Property, a key and its value (see stubs/org/wattdepot/client/WattDepotClient).
 */
package org.wattdepot.resource.property.jaxb;

public class Property {
    private String key;
    private String value;

    public Property(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Property(String key, double value) {
        this(key, String.valueOf(value));
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
