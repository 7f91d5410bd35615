/*
 * The WireGuard nodes' ping answer in the back-end stand-in: a UDP socket on 127.0.0.1, the
 * vpn_port the node list hands out for a node that answers. The app's speed test sends a ping
 * packet (type 0x81, two reserved zero bytes at 4, its sender index at 8); a node answers with the
 * same type, zero reserved bytes and that sender index. Opened with the first node list, closed
 * with the server.
 */
package backend;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class NodePing {
    private static final Map<StandInServer, DatagramSocket> SOCKETS = Collections.synchronizedMap(new WeakHashMap<>());

    private NodePing() {
    }

    /** The UDP port the stand-in's nodes answer pings on. */
    static int port(StandInServer s) {
        return SOCKETS.computeIfAbsent(s, k -> open()).getLocalPort();
    }

    static void close(StandInServer s) {
        DatagramSocket socket = SOCKETS.remove(s);
        if (socket != null) {
            socket.close();
        }
    }

    private static DatagramSocket open() {
        try {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread answer = new Thread(() -> answer(socket), "stand-in-node-ping-" + socket.getLocalPort());
            answer.setDaemon(true);
            answer.start();
            return socket;
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(DatagramSocket socket) {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            try {
                DatagramPacket ping = new DatagramPacket(buffer, buffer.length);
                socket.receive(ping);
                if (ping.getLength() < 12 || buffer[0] != (byte) 0x81) {
                    continue;
                }
                byte[] reply = Arrays.copyOf(buffer, 12);
                reply[4] = 0;
                reply[5] = 0;
                socket.send(new DatagramPacket(reply, reply.length, ping.getSocketAddress()));
            } catch (java.io.IOException e) {
                // closed with the server
            }
        }
    }
}
