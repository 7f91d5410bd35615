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

    /**
     * Whether this device shares its connection as a Wi-Fi hotspot: WifiManager's hidden
     * isWifiApEnabled where it answers, else an access-point network interface (ap0, swlan0,
     * softap0) that is up. The home VPN card refuses to connect then when the company says so.
     */
    public static boolean isHotspotOpen() {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) com.bytedance.topgo.TopGoApplication.instance
                .getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        try {
            if (wifi != null) {
                return (Boolean) wifi.getClass().getMethod("isWifiApEnabled").invoke(wifi);
            }
        } catch (Exception ignored) {
            // not available: look at the interfaces
        }
        try {
            for (java.net.NetworkInterface nif : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && nif.getName().matches("^(ap|swlan|softap)\\d+$")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // no interface list: no hotspot known
        }
        return false;
    }
}
