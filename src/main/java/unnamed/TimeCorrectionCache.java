/*
 * Keeps a cached time correction in step with the default shared preferences. It registers itself
 * when constructed and drops the cached value whenever the timeCorrectionMinutes key changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class TimeCorrectionCache implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Integer cachedCorrection;
    public final Object lock = new Object();
    public final SharedPreferences preferences;

    public TimeCorrectionCache(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = defaultSharedPreferences;
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key == null || key.equals("timeCorrectionMinutes")) {
            // Null means no cached value is held any more.
            this.cachedCorrection = null;
        }
    }
}
