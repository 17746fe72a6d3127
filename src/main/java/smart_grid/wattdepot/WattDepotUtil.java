/*
 * Keeps one shared WattDepot client for the whole program, creating it on first use and replacing
 * it whenever it reports itself unhealthy.
 */
package smart_grid.wattdepot;

import org.wattdepot.client.WattDepotClient;

import smart_grid.Constants;

public class WattDepotUtil {
    private static WattDepotClient client = null;

    public static WattDepotClient getWattDepotClient(){
        // A new client is built on the first call or after the health check fails; otherwise every
        // caller gets the same instance.
        if(client == null || !client.isHealthy() ){
            client = new WattDepotClient(Constants.wattdepotServ(), Constants.WATTDEPOT_SERV_USER, "YOUR_PASSWORD");
        }
        return client;
    }

}
