/*
 * The APM code's traffic sampler (ObjectHolder2.initTrafficStats): started once; the disabled form
 * (DefaultApmService) does nothing.
 */
package unnamed;

public interface TrafficStatsImpl {
    void start();
}
