package smart_grid.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
 * Sends and receives the messages of the smart grid, one UDP datagram each.
 */
public class SocketUtil {
    // The largest UDP payload, so that no message, attack padding included, is cut.
    private static final int MAX_DATAGRAM_SIZE = 65507;

    /*
     * Sends a message as one datagram to ip:port.
     */
    public static void send(String ip, int port, String message) throws Exception {
        byte[] data = message.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
        }
    }

    /*
     * Blocks until the next datagram arrives. Each call has a buffer of its own, since the packet is
     * read on another thread.
     */
    public static DatagramPacket receive(DatagramSocket socket) throws Exception {
        byte[] buffer = new byte[MAX_DATAGRAM_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        return packet;
    }
}
