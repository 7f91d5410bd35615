/*
 * Caches a verdict on device conditions, read from ThrottleContext's DeviceStatus and re-evaluated
 * lazily when read.
 */
package unnamed;

import android.os.PowerManager;
import android.os.SystemClock;

public final class PowerThrottle {
    public ThrottleContext state;

    // Re-evaluated at most every 5 seconds: true while power saving is off,
    // the battery is at 30 or more and the temperature is at most 37.
    public final boolean shouldThrottle() {
        long now = SystemClock.elapsedRealtime();
        long lastCheck = lastCheckTime;
        // A lastCheckTime of 0 forces the first evaluation. Example: after a check at 10000 ms, a
        // call at 14999 ms returns the cached value and a call at 15000 ms re-evaluates.
        if (lastCheck == 0L || now - lastCheck >= 5000L) {
            lastCheckTime = now;
            DeviceStatus status = (DeviceStatus) state.deviceStatus;
            status.refresh();
            float temp = status.temperature;
            DeviceStatus status1 = (DeviceStatus) state.deviceStatus;
            status1.refresh();
            int batteria = status1.batteryLevel;
            PowerManager powerManager = ((DeviceStatus) state.deviceStatus).powerManager;
            // With no PowerManager, i is -1, which counts the same as power saving being off.
            int i = powerManager != null ? (powerManager.isPowerSaveMode() ? 1 : 0) : -1;
            // A NaN temperature compares false against 37, so it counts as acceptable.
            boolean temDev = !(temp > 37);
            throttled = i != 1 && batteria >= 30 && temDev;
        }
        return throttled;
    }

    public boolean throttled;
    public long lastCheckTime;
}
