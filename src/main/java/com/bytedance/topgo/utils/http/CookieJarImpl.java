/*
 * Supplies and stores OkHttp cookies for the app's HTTP client. Every cookie from a response is
 * handed to saveCookie and stored in AppConfig. When the constructor flag allows, each request
 * gets all stored cookies plus two generated cookies carrying the device id and device name. That
 * list is then filtered to cookies whose domain equals the request host, cookies for the main or
 * backup API domain when transfer is enabled, and the two device cookies. The device name is
 * resolved once from system sources and cached in the static PhoneInfoUtil.deviceName.
 */
package com.bytedance.topgo.utils.http;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.network.TopGoHost;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import unnamed.AppConfig;
import unnamed.PhoneInfoUtil;
import unnamed.SdkUtils;
import unnamed.DeviceUtils;

public class CookieJarImpl implements CookieJar {
    private static final String COOKIE_NAME_DEVICE_ID = "device_id";
    private static final String COOKIE_NAME_DEVICE_NAME = "device_name";
    private static String logTag = CookieJarImpl.class.getSimpleName();
    /**
     * When true, stored cookies for the main or backup API domain are sent to any host.
     */
    private boolean isTransferApiCookie;
    /**
     * When false, loadForRequest sends no cookies at all, although responses are still saved.
     */
    private boolean isUseCookieOnRequest;

    public CookieJarImpl(boolean isUseCookieOnRequest, boolean isTransferApiCookie) {
        this.isUseCookieOnRequest = isUseCookieOnRequest;
        this.isTransferApiCookie = isTransferApiCookie;
    }

    /**
     * The name is lower-cased first, so "Device_ID" also counts as a device cookie, and such
     * cookies are kept for every host.
     */
    private boolean isMustNeed(Cookie cookie) {
        return COOKIE_NAME_DEVICE_ID.equals(cookie.name().toLowerCase()) || COOKIE_NAME_DEVICE_NAME.equals(cookie.name().toLowerCase());
    }

    private boolean isNeedTransformApiCookie(Cookie cookie) {
        if (!this.isTransferApiCookie) {
            return false;
        }
        // The domain must equal the main or backup domain exactly, ignoring case; subdomains do
        // not match.
        return TopGoHost.getMainDomain().equalsIgnoreCase(cookie.domain()) || TopGoHost.getBackupDomain().equalsIgnoreCase(cookie.domain());
    }

    /**
     * A null list is ignored. Each cookie is stored with its name as the key, and the request host
     * appears only in the log line.
     */
    private void saveCookie(HttpUrl httpUrl, List<Cookie> list) {
        if (list != null) {
            list.size();
            SdkUtils.bracketTag(logTag);
            String host = httpUrl.host();
            for (Cookie cookie : list) {
                AppConfig.getInstance().saveCookie(cookie.name(), cookie, true);
                SdkUtils.logInfo(logTag, "[+] save cookie : domain=" + host + ", " + cookie.name());
            }
        }
    }

    /**
     * Returns the stored cookies. When the url and its host are present, it also returns device id
     * and device name cookies scoped to that host, so they pass the host check in
     * loadSuitableCookie.
     */
    public List<Cookie> loadAllCookie(HttpUrl httpUrl) {
        ArrayList allCookies = AppConfig.getInstance().getAllCookies();
        if (httpUrl != null) {
            String host = httpUrl.host();
            if (host != null) {
                httpUrl.toString();
                SdkUtils.bracketTag(logTag);
                Cookie deviceIdCookie = new Cookie.Builder().domain(host).name(COOKIE_NAME_DEVICE_ID).value(PhoneInfoUtil.encodeDeviceId(DeviceUtils.getDeviceId(TopGoApplication.appContext))).expiresAt(253402300799999L).build();
                Context applicationContext = TopGoApplication.instance.getApplicationContext();
                String deviceName;
                // The lookup below runs only while the cached static name is empty. Its result is
                // written back at the end, so later requests skip it.
                if (!TextUtils.isEmpty(PhoneInfoUtil.deviceName)) {
                    deviceName = PhoneInfoUtil.deviceName;
                } else {
                    // Try the system setting, then the Bluetooth name, then the model and device properties
                    String name;
                    resolved:
                    {
                        try {
                            // From API 29 the system "device_name" setting is read; below 29 the
                            // Bluetooth adapter name is tried instead. Any non-empty hit leaves
                            // the labeled block with that name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                name = Settings.Global.getString(applicationContext.getContentResolver(), "device_name");
                                if (name != null && !name.isEmpty()) {
                                    break resolved;
                                }
                            }
                        } catch (Exception e) {
                            SdkUtils.logError("a32", "Failed to get DEVICE_NAME", e);
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            try {
                                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                                if (defaultAdapter != null) {
                                    name = defaultAdapter.getName();
                                    if (name != null && !name.isEmpty()) {
                                        break resolved;
                                    }
                                }
                            } catch (Exception e) {
                                SdkUtils.logError("a32", "Failed to get Bluetooth name", e);
                            }
                        }
                        // A non-empty Build.MODEL is kept as the name by falling out of the block
                        // after logging.
                        name = Build.MODEL;
                        if (name != null && !name.isEmpty()) {
                            SdkUtils.logInfo("a32", "Build.MODEL = ".concat(name));
                        } else {
                            name = null;
                            try {
                                try {
                                    // Reads the hidden SystemProperties.get by reflection. Any
                                    // failure is ignored and leaves name null, so resolution falls
                                    // through to Build.DEVICE.
                                    name = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.product.model");
                                } catch (Exception e) {
                                }
                                if (name != null && !name.isEmpty()) {
                                    break resolved;
                                }
                            } catch (Exception e) {
                                SdkUtils.logError("a32", "Failed to get ro.product.model", e);
                            }
                            name = Build.DEVICE;
                            if (name != null && !name.isEmpty()) {
                                SdkUtils.logInfo("a32", "Build.DEVICE = ".concat(name));
                            } else {
                                // Last resort, so the cached name is never empty after resolution.
                                name = "Unknown Device";
                            }
                        }
                    }
                    PhoneInfoUtil.deviceName = name;
                    SdkUtils.logInfo("PhoneInfoUtil", new StringBuilder("deviceName=").append(PhoneInfoUtil.deviceName).toString());
                    deviceName = PhoneInfoUtil.deviceName;
                }
                // The name is URL-encoded to fit in a cookie value; for example "Pixel 7" becomes
                // "Pixel+7". A null name becomes "unknow".
                Cookie deviceNameCookie = new Cookie.Builder().domain(host).name(COOKIE_NAME_DEVICE_NAME).value(deviceName == null ? "unknow" : URLEncoder.encode(deviceName)).expiresAt(253402300799999L).build();
                allCookies.add(deviceIdCookie);
                allCookies.add(deviceNameCookie);
            }
        }
        return allCookies;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        // With the flag off, an empty list is returned, so no cookie header is added from this
        // jar.
        return this.isUseCookieOnRequest ? loadSuitableCookie(httpUrl) : new ArrayList();
    }

    /**
     * Keeps a cookie only if its domain equals the request host, it belongs to the API domains
     * under the transfer flag, or it is a device cookie; all others are removed in place. Example:
     * of 5 loaded cookies, 3 matching gives loadCount=3 and unloadCount=2 in the log.
     */
    public List<Cookie> loadSuitableCookie(HttpUrl httpUrl) {
        List<Cookie> loadAllCookie = loadAllCookie(httpUrl);
        if (loadAllCookie != null && loadAllCookie.size() > 0) {
            String encodedPath = httpUrl.encodedPath();
            int size = loadAllCookie.size();
            int loadCount = 0;
            int unloadCount = 0;
            for (Iterator<Cookie> iterator = loadAllCookie.iterator(); iterator.hasNext(); ) {
                Cookie next = iterator.next();
                if (httpUrl.host().equalsIgnoreCase(next.domain()) || isNeedTransformApiCookie(next) || isMustNeed(next)) {
                    loadCount++;
                } else {
                    iterator.remove();
                    unloadCount++;
                }
            }
            StringBuilder sb = new StringBuilder("loadSuitableCookie host=");
            sb.append(httpUrl.host());
            sb.append(", path=");
            sb.append(encodedPath);
            sb.append(", originCount=");
            sb.append(size);
            sb.append(", loadCount=");
            sb.append(loadCount);
            sb.append(", unloadCount=");
            SdkUtils.logInfo(logTag, sb.append(unloadCount).toString());
        }
        return loadAllCookie;
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        // Every cookie in the response is saved, whatever its domain.
        saveCookie(httpUrl, list);
    }
}
