/*
 * Holds a process-wide BatteryManager reference in a mutable static field.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public abstract class BatteryHelper {
    public static BatteryManager batteryManager;

    static {
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }
}
