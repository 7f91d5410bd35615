/*
 * App-wide helpers. getCryptKey gives the key the certificate store ("bytedance_corp_cert") is
 * opened with: made once per install from a secure random source and kept in the app's private
 * preferences, so every opener of that store passes the same key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public final class AppUtils {
    private static final String PREFS = "app_crypt";
    private static final String KEY = "mmkv_crypt_key";

    private AppUtils() {
    }

    public static synchronized String getCryptKey(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = prefs.getString(KEY, null);
        if (key == null) {
            // MMKV uses at most 16 bytes of the key.
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY, key).apply();
        }
        return key;
    }
}
