// Stand-in for the socket-protect callback interface of the WireGuard engine binding (gomobile
// package "wireguard"); the engine asks the app to keep its own sockets out of the tunnel.
package wireguard;

public interface SocketProtector {
    boolean protect(long fd);
}
