/*
 * Stand-in for WattDepot's Properties, a list of Property (see stubs/org/wattdepot/client/WattDepotClient).
 */
package org.wattdepot.resource.property.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Properties {
    private List<Property> property = new ArrayList<Property>();

    /*
     * The live list: what is added to it belongs to these properties.
     */
    public List<Property> getProperty() {
        return property;
    }
}
