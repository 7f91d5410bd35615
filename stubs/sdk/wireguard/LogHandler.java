/*
 * Stand-in for the log callback of the WireGuard tunnel library: the engine writes its log lines to
 * it (com.bytedance.topgo.base.vpn.LogOperator implements it). Passed to Wireguard.tunnelInit.
 */
package wireguard;

public interface LogHandler {
    void log(String message);
}
