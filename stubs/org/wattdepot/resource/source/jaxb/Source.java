/*
 * Stand-in for WattDepot's Source, a sensor that stores data (see stubs/org/wattdepot/client/WattDepotClient).
 * The stand-in server reads only a source's name; the setters of what a real server would show of it
 * keep nothing.
 */
package org.wattdepot.resource.source.jaxb;

import org.wattdepot.resource.property.jaxb.Properties;
import org.wattdepot.resource.property.jaxb.Property;

public class Source {
    private String name;

    /*
     * The URI of the source with this name on the server at serverUri.
     */
    public static String sourceToUri(String name, String serverUri) {
        return serverUri + "sources/" + name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
    }

    public void setPublic(boolean isPublic) {
    }

    public void setVirtual(boolean isVirtual) {
    }

    public void setCoordinates(String coordinates) {
    }

    public void setLocation(String location) {
    }

    public void setOwner(String owner) {
    }

    public void setProperties(Properties properties) {
    }

    public void addProperty(Property property) {
    }
}
