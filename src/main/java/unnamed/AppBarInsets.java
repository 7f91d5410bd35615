/*
 * The parts of material's AppBarLayout that its window-insets listener (CrashRecordHolder's app bar
 * role) reads and writes but the library keeps private: the last insets and the top inset.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AppBarInsets {
    private AppBarInsets() {
    }

    public static WindowInsetsCompat get(AppBarLayout layout) {
        try {
            return (WindowInsetsCompat) lastInsets().get(layout);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static void set(AppBarLayout layout, WindowInsetsCompat insets) {
        try {
            lastInsets().set(layout, insets);
        } catch (ReflectiveOperationException e) {
            SdkUtils.logError("AppBarInsets", "set insets failed", e);
        }
    }

    public static int getTopInset(AppBarLayout layout) {
        try {
            Method method = AppBarLayout.class.getDeclaredMethod("getTopInset");
            method.setAccessible(true);
            return (Integer) method.invoke(layout);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static Field lastInsets() throws NoSuchFieldException {
        Field field = AppBarLayout.class.getDeclaredField("lastInsets");
        field.setAccessible(true);
        return field;
    }
}
