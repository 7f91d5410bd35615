/*
 * The APM reporting settings: limits and intervals of event batching, and the session. The flags
 * say whether APM reporting, its debug output and traffic statistics are on; there is no APM
 * service configured in this app, so they are off.
 */
package unnamed;

public interface ApmConfig {
    boolean enabled = false;
    boolean debugMode = false;
    boolean trafficStatsEnabled = false;

    long getFlushInterval();

    long getMaxSize();

    String getSessionId();

    long getQuota();

    long getTimeout();

    long getBatchSize();

    long getWindow();

    long getMaxAge();

    long getRetryCount();

    long getSyncInterval();
}
