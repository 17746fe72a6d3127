package smart_grid.home;

import java.util.List;

import smart_grid.dms.MonitoringSystem;

/*
 * A home's meter access point as the MPP and the DMS know it: where to reach it, its priority and its
 * last readings. Two MAPs with the same id are the same map.
 */
public class MAP {
    private int     id              = 0;
    private MonitoringSystem.SmartGridPriorityLevel currentPriority = null;
    private String  ip              = "";
    private int     port            = 0;
    private String  coords          = "";
    private double  currentCh1      = 0.0;
    private double  currentCh2      = 0.0;
    private double  temperature     = 0.0;

    public MAP(int p_id, MonitoringSystem.SmartGridPriorityLevel p_priority, String p_ip, int p_port, String p_coords) {
        id = p_id;
        currentPriority = p_priority;
        ip = p_ip;
        port = p_port;
        coords = p_coords;
    }

    /*
     * Returns the map with this id, or null when there is none.
     */
    public static MAP findMAP(List<MAP> maps, int id) {
        for (MAP m : maps) {
            if (m.getId() == id) {
                return m;
            }
        }
        return null;
    }

    /*
     * Prints one line for each map.
     */
    public static void printMAPs(List<MAP> maps) {
        for (MAP m : maps) {
            System.out.println(m);
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof MAP) && ((MAP) o).getId() == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "MAP " + id + " " + ip + ":" + port + " coords=" + coords + " priority=" + currentPriority
                + " ch1=" + currentCh1 + " ch2=" + currentCh2 + " temperature=" + temperature;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public MonitoringSystem.SmartGridPriorityLevel getCurrentPriority() {
        return currentPriority;
    }

    public void setCurrentPriority(MonitoringSystem.SmartGridPriorityLevel currentPriority) {
        this.currentPriority = currentPriority;
    }

    public double getCurrentCh1() {
        return currentCh1;
    }

    public void setCurrentCh1(double currentCh1) {
        this.currentCh1 = currentCh1;
    }

    public void setCurrentCh2(double currentCh2) {
        this.currentCh2 = currentCh2;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
}
