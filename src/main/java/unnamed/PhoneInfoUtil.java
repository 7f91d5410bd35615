/*
 * Device facts sent with requests: the device name (resolved once by CookieJarImpl and kept here)
 * and the device id in the form the device_id cookie carries (URL-encoded).
 */
package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class PhoneInfoUtil {
    public static String deviceName;

    private PhoneInfoUtil() {
    }

    public static String encodeDeviceId(String deviceId) {
        return deviceId == null ? "" : URLEncoder.encode(deviceId, StandardCharsets.UTF_8);
    }
}
