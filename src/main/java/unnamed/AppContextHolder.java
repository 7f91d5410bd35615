/*
 * The application context for helpers that have none handed to them; set in
 * TopGoApplication.onCreate.
 */
package unnamed;

import android.content.Context;

public final class AppContextHolder {
    public static Context context;
}
