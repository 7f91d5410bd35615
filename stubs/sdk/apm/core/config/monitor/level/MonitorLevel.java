/*
 * Stand-in for the monitoring-level enum of the vendor APM SDK (renamed package, not public). The
 * app names the light-weight level.
 */
package apm.core.config.monitor.level;

public enum MonitorLevel {
    LIGHT_WEIGHT
}
