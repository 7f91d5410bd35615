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
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bytedance.topgo.TopGoApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ToastUtils {
    /**
     * A handler on the main looper, which show uses to move toasts onto the main thread from other
     * threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /** True when every one of permissions is granted. */
    public static boolean hasPermission(Context context, String... permissions) {
        // Returns false at the first permission that is not granted. With no permissions passed,
        // the loop is skipped and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands a permission request's result to the receivers: PermissionResultCallback receivers get
     * onPermissionsGranted / onPermissionsDenied with the permissions of each kind, and when all were
     * granted, the receivers' methods annotated @OnPermissionGranted(requestCode) are run.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        // Permissions are matched to grantResults by index, and a permission with no result at its
        // index counts as denied. For example, permissions [A, B] with results [GRANTED] puts A in
        // granted and B in denied.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Each receiver is handled in order. One receiver can both get the interface calls and
        // have its annotated methods run.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionResultCallback) {
                if (!granted.isEmpty()) {
                    ((PermissionResultCallback) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionResultCallback) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Annotated methods run only when at least one permission was granted and none was
            // denied, so a request with no permissions runs nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runGrantedMethods(receiver, requestCode);
            }
        }
    }

    private static void runGrantedMethods(Object receiver, int requestCode) {
        // Walks up from the receiver's class to just below Object. getDeclaredMethods includes
        // private methods, so annotated private methods of base classes are found too.
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                OnPermissionGranted annotation = method.getAnnotation(OnPermissionGranted.class);
                // Only methods with no parameters whose annotation value equals requestCode are
                // invoked. An exception thrown inside such a method arrives as
                // InvocationTargetException, is logged, and the remaining methods still run.
                if (annotation != null && annotation.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (ReflectiveOperationException e) {
                        SdkUtils.logError("ToastUtils", "permission granted callback failed: " + method.getName(), e);
                    }
                }
            }
        }
    }

    public static void show(int resId) {
        // The resource is resolved on the calling thread with the application context; a resource
        // that resolves to an empty string shows nothing.
        show(Toast.LENGTH_SHORT, TopGoApplication.appContext.getString(resId));
    }

    public static void show(CharSequence text) {
        show(Toast.LENGTH_SHORT, text);
    }

    public static void show(int duration, CharSequence text) {
        // Null or empty text is dropped here, so callers need no check of their own.
        if (text == null || text.length() == 0) {
            return;
        }
        // On the main thread the toast is shown at once. From any other thread it is posted and
        // appears after the main thread's queued work.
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
        // A null WifiManager also gives false.
        if (ssid == null || ssid.isEmpty() || wifiManager == null) {
            return false;
        }
        // When cm is given, the active network must use the Wi-Fi transport. When cm is null, only
        // the SSID comparison decides.
        if (cm != null) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return false;
            }
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String current = info != null ? info.getSSID() : null;
        // Both names go through the same conversion, so a quoted form and a plain form can match.
        // equals keeps the match case-sensitive, and missing connection info gives false.
        return current != null && ByteUtils.convertToQuotedString(ssid).equals(ByteUtils.convertToQuotedString(current));
    }
}
