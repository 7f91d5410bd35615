/*
 * Socket factory for the app's own traffic while its VPN is up: every socket it makes is handed to
 * VpnService.protect, so it leaves through the physical network instead of the app's tunnel.
 * Before a VPN service has created one, sockets are left as they are.
 */
package com.bytedance.topgo.base.vpn;

import android.net.VpnService;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class ProtectedSocketFactory extends SocketFactory {
    private static volatile VpnService vpnService;

    public ProtectedSocketFactory() {
    }

    public ProtectedSocketFactory(VpnService service) {
        vpnService = service;
    }

    /**
     * Protects the given socket (or datagram socket) through the running VPN service; false when
     * there is none or protect refuses.
     */
    public static boolean protectFd(String tag, Socket socket, DatagramSocket datagramSocket) {
        VpnService service = vpnService;
        if (service == null) {
            return false;
        }
        boolean ok = true;
        if (socket != null) {
            ok = service.protect(socket);
        }
        if (datagramSocket != null) {
            ok &= service.protect(datagramSocket);
        }
        if (!ok) {
            Log.w(tag, "protect failed");
        }
        return ok;
    }

    protected Socket protect(Socket socket) {
        protectFd("ProtectedSocketFactory", socket, null);
        return socket;
    }

    @Override
    public Socket createSocket() {
        return protect(new Socket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return connect(null, new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return connect(new InetSocketAddress(localHost, localPort), new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connect(null, new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connect(new InetSocketAddress(localAddress, localPort), new InetSocketAddress(address, port));
    }

    /** Binds to local when one is given, then connects; a socket that fails either is closed. */
    private Socket connect(InetSocketAddress local, InetSocketAddress remote) throws IOException {
        Socket socket = createSocket();
        try {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return socket;
    }
}
