// Stand-in for wireguard.MetricReporter of the WireGuard engine binding: the callback the engine
// reports target-access metrics through.
package wireguard;

public interface MetricReporter {
    void reportTargetAccess(String eventName, String dimensionJSON, String metricJSON);
}
