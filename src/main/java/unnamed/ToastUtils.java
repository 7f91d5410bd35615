/*
 * Short toasts with the application context, posted to the main thread when called off it.
 * ToastUtil and the show/showToast/showToastRes/showShort/showText/showRes/showSuccess names point
 * here: show(resId), show(text), show(duration, text) with Toast.LENGTH_SHORT (0) or LENGTH_LONG.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bytedance.topgo.TopGoApplication;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(int resId) {
        show(Toast.LENGTH_SHORT, TopGoApplication.appContext.getString(resId));
    }

    public static void show(CharSequence text) {
        show(Toast.LENGTH_SHORT, text);
    }

    public static void show(int duration, CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(TopGoApplication.appContext, text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(TopGoApplication.appContext, text, duration).show());
        }
    }

    /**
     * Whether the device is on Wi-Fi and joined to [ssid] (plain or quoted). A null or empty ssid
     * is never connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(WifiManager wifiManager, ConnectivityManager cm, String ssid) {
        if (ssid == null || ssid.isEmpty() || wifiManager == null) {
            return false;
        }
        if (cm != null) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return false;
            }
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String current = info != null ? info.getSSID() : null;
        return current != null && ByteUtils.convertToQuotedString(ssid).equals(ByteUtils.convertToQuotedString(current));
    }
}
