/*
 * Stand-in for the callback interface of the WireGuard tunnel library (a native library that can't
 * be had here): the tunnel hands each target-access event to it as an event name plus dimension and
 * metric JSON. Implemented by com.bytedance.topgo.base.vpn.TargetAccessMetricReporter.
 */
package wireguard;

public interface MetricReporter {
    void reportTargetAccess(String eventName, String dimensionJSON, String metricJSON);
}
