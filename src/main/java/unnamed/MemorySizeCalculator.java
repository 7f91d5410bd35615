/*
 * Captures the activity manager, display metrics and a size multiplier for a context, setting the
 * multiplier to 0 on low-RAM devices.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class MemorySizeCalculator {
    public final ActivityManager activityManager;
    public final Context context;
    public final DisplayMetricsDimensions displayMetrics;
    public float sizeMultiplier;

    static {
        int multiplier = Build.VERSION.SDK_INT < 26 ? 4 : 1;
        defaultMultiplier = multiplier;
    }

    public MemorySizeCalculator(Context context) {
        this.sizeMultiplier = defaultMultiplier;
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService("activity");
        this.displayMetrics = new DisplayMetricsDimensions(context.getResources().getDisplayMetrics());
        // Only checked from API 26 on; there a low-RAM device gets multiplier 0 instead of the
        // default 1.
        if (Build.VERSION.SDK_INT >= 26 && this.activityManager.isLowRamDevice()) {
            this.sizeMultiplier = 0;
        }
    }

    /**
     * Assigned once in the static block above, which sets it before this declaration appears in
     * the source.
     */
    public static final int defaultMultiplier;
}
