/*
 * Screen measures in pixels.
 */
package unnamed;

import android.content.Context;

/**
 * Gives the screen width in pixels, read from the context's display metrics.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
