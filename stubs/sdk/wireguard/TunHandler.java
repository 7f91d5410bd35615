/*
 * Stand-in for the tunnel-host callback of the WireGuard tunnel library: the host (the app's
 * VpnService side, com.bytedance.topgo.base.vpn.TunOperator) keeps the engine's own sockets out of
 * the tunnel. Passed to Wireguard.tunnelInit.
 */
package wireguard;

public interface TunHandler {
    /** Excludes the socket with this descriptor from the tunnel; false if the host could not. */
    boolean protect(long fd);
}
