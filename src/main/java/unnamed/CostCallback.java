/*
 * Receives the time a monitored step took (CrashRecordHolder keeps the latest one per monitor level).
 */
package unnamed;

public interface CostCallback {
    void onCost(long cost);
}
