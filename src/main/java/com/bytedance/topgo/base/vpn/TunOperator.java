/*
 * Keeps the WireGuard engine's own sockets (and the app's probe sockets) out of the tunnel through
 * VpnService.protect, while a tunnel is up. gTunOperator is the one of the tunnel that is up, or
 * null when none is.
 */
package com.bytedance.topgo.base.vpn;

import android.net.VpnService;

import java.net.DatagramSocket;

import unnamed.SdkUtils;
import wireguard.SocketProtector;

public class TunOperator implements SocketProtector {
    public static volatile TunOperator gTunOperator;

    private final VpnService vpnService;

    public TunOperator(VpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public boolean protect(long fd) {
        boolean ok = vpnService.protect((int) fd);
        if (!ok) {
            SdkUtils.logError("TunOperator", "protect fd " + fd + " failed", null);
        }
        return ok;
    }

    public boolean protectDatagramSocket(DatagramSocket socket) {
        return vpnService.protect(socket);
    }
}
