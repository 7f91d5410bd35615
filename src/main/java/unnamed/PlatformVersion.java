/*
 * The device's API level, for code that must take another path on old platforms.
 */
package unnamed;

import android.os.Build;

public final class PlatformVersion {
    public static final Integer apiLevel = Build.VERSION.SDK_INT;
}
