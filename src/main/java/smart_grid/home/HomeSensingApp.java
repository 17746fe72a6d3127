package smart_grid.home;

import smart_grid.util.PacketData;

/*
 * The messages that a home's sensing application sends to the MPP.
 */
public class HomeSensingApp {
    // A home in attack pads its notifications with a run of 'A's at least this long.
    private static final int ATTACK_PADDING_LENGTH = 47;

    /*
     * Builds the message asking the CSP to register a map.
     */
    public static String registerCustomerMessage(int mapId, String ip, int port, String coords) {
        PacketData d = new PacketData("register_customer", mapId);
        d.addData("ip", ip);
        d.addData("port", "" + port);
        d.addData("coords", coords);

        return d.toString();
    }

    /*
     * Builds the message carrying one reading of a map, padded when the map is in attack.
     */
    public static String notificationInformationMessage(int mapId, String notificationType, double value, boolean inAttack) {
        PacketData d = new PacketData("information_notification", mapId);
        d.addData("notification_type", notificationType);
        d.addData("value", "" + value);
        if (inAttack) {
            d.addData("attack", "A".repeat(ATTACK_PADDING_LENGTH));
        }

        return d.toString();
    }
}
