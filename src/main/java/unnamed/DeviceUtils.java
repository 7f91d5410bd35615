/*
 * Device facts the app reports: the device id (made once per install from ANDROID_ID, or a random
 * UUID when that is missing, and kept in the Global store under "device_id") and the Wi-Fi MAC
 * address. DeviceIdUtil, GlobalSensitiveUtilsHelper, CoreUtils/Checks.deviceId and the top-level
 * getDeviceId callers point here.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public final class DeviceUtils {
    public static final String KEY_DEVICE_ID = "device_id";
    /** What Android reports for a MAC address the app may not read. */
    public static final String UNKNOWN_MAC = "02:00:00:00:00:00";
    /** A value some old devices return for every ANDROID_ID. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private DeviceUtils() {
    }

    public static synchronized String getDeviceId(Context context) {
        String id = AppConfig.getString(KEY_DEVICE_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            id = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        } else {
            id = UUID.randomUUID().toString();
        }
        AppConfig.putString(KEY_DEVICE_ID, id);
        return id;
    }

    /** The wlan0 hardware address as aa:bb:..., or UNKNOWN_MAC when it can't be read. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    if (text.length() > 0) {
                        text.append(':');
                    }
                    text.append(String.format("%02x", b & 0xff));
                }
                return text.toString();
            }
        } catch (Exception e) {
            // fall through
        }
        return UNKNOWN_MAC;
    }
}
