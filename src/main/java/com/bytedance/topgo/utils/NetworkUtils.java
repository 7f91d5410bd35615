/*
 * What the app needs to know about the device's network: its type (Wi-Fi, mobile, Ethernet), the
 * Wi-Fi SSID, the device's own IPv4 address on it, and a callback when the default network comes
 * or goes. VPN networks are never taken for the device's own network.
 */
package com.bytedance.topgo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bytedance.topgo.TopGoApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.NetworkStatusListener;
import unnamed.SdkUtils;

public final class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    public enum NetworkType {
        NONE(0, ""),
        WIFI(1, "wifi"),
        MOBILE(2, "mobile"),
        ETHERNET(3, "ethernet"),
        OTHER(4, "other");

        public final int code;
        public final String typeName;

        NetworkType(int code, String typeName) {
            this.code = code;
            this.typeName = typeName;
        }
    }

    private static final Map<NetworkStatusListener, ConnectivityManager.NetworkCallback> callbacks = new ConcurrentHashMap<>();

    private NetworkUtils() {
    }

    private static ConnectivityManager connectivity() {
        Context context = TopGoApplication.instance.getApplicationContext();
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The physical network the device uses: the active one unless it is a VPN. */
    private static Network physicalNetwork(ConnectivityManager cm) {
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = active != null ? cm.getNetworkCapabilities(active) : null;
        if (caps != null && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return active;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities c = cm.getNetworkCapabilities(network);
            if (c != null && !c.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return network;
            }
        }
        return null;
    }

    private static NetworkType typeOf(NetworkCapabilities caps) {
        if (caps == null) {
            return NetworkType.NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.MOBILE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkType.ETHERNET;
        }
        return NetworkType.OTHER;
    }

    public static NetworkType getNetworkType() {
        try {
            ConnectivityManager cm = connectivity();
            Network network = physicalNetwork(cm);
            return network == null ? NetworkType.NONE : typeOf(cm.getNetworkCapabilities(network));
        } catch (Exception e) {
            SdkUtils.logError(TAG, "getNetworkType failed", e);
            return NetworkType.NONE;
        }
    }

    /** "wifi", "mobile", "ethernet", "other", or "" with no network. */
    public static String getNetworkTypeName(NetworkType type) {
        return type == null ? "" : type.typeName;
    }

    public static NetworkType current() {
        return getNetworkType();
    }

    /** The network type as monitoring reports name it ("wifi", "mobile", ...; "" without a network). */
    public static String toCode(NetworkType type) {
        return getNetworkTypeName(type);
    }

    /** The connected Wi-Fi's SSID as the system reports it (quoted), or "" when not on Wi-Fi. */
    @SuppressLint("MissingPermission")
    public static String getWifiSsid() {
        try {
            if (getNetworkType() != NetworkType.WIFI) {
                return "";
            }
            WifiManager wifi = (WifiManager) TopGoApplication.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            String ssid = info != null ? info.getSSID() : null;
            return ssid == null ? "" : ssid;
        } catch (Exception e) {
            SdkUtils.logError(TAG, "getWifiSsid failed", e);
            return "";
        }
    }

    /** The device's IPv4 address on its physical network, or "". */
    public static String getInternalIpAddress() {
        try {
            ConnectivityManager cm = connectivity();
            Network network = physicalNetwork(cm);
            LinkProperties link = network != null ? cm.getLinkProperties(network) : null;
            if (link != null) {
                for (LinkAddress address : link.getLinkAddresses()) {
                    InetAddress inet = address.getAddress();
                    if (inet instanceof Inet4Address && !inet.isLoopbackAddress()) {
                        return inet.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SdkUtils.logError(TAG, "getInternalIpAddress failed", e);
        }
        return "";
    }

    /** The first IPv4 address of an interface that is up and is neither loopback nor a tunnel, or "". */
    public static String getFallbackIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback() || nif.getName().startsWith("tun")) {
                    continue;
                }
                for (InetAddress inet : Collections.list(nif.getInetAddresses())) {
                    if (inet instanceof Inet4Address && !inet.isLoopbackAddress()) {
                        return inet.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SdkUtils.logError(TAG, "getFallbackIpAddress failed", e);
        }
        return "";
    }

    /**
     * Tells the listener each time a default network becomes available (even one of the same
     * type as before) and when it is lost.
     */
    public static void registerNetworkStatusChangedNotIgnoreSameListener(NetworkStatusListener listener) {
        if (listener == null || callbacks.containsKey(listener)) {
            return;
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onConnected(getNetworkType());
            }

            @Override
            public void onLost(Network network) {
                listener.onDisconnected();
            }
        };
        try {
            connectivity().registerDefaultNetworkCallback(callback);
            callbacks.put(listener, callback);
        } catch (Exception e) {
            SdkUtils.logError(TAG, "register network callback failed", e);
        }
    }

    /**
     * Tells the listener when the default network's type changes (a new network of the same type
     * as the last one is not told) and when it is lost.
     */
    public static void registerNetworkStatusChangedListener(NetworkStatusListener listener) {
        if (listener == null || callbacks.containsKey(listener)) {
            return;
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            private NetworkType last;

            @Override
            public void onAvailable(Network network) {
                NetworkType type = getNetworkType();
                if (type != last) {
                    last = type;
                    listener.onConnected(type);
                }
            }

            @Override
            public void onLost(Network network) {
                last = null;
                listener.onDisconnected();
            }
        };
        try {
            connectivity().registerDefaultNetworkCallback(callback);
            callbacks.put(listener, callback);
        } catch (Exception e) {
            SdkUtils.logError(TAG, "register network callback failed", e);
        }
    }

    public static void unregisterNetworkStatusChangedNotIgnoreSameListener(NetworkStatusListener listener) {
        ConnectivityManager.NetworkCallback callback = listener != null ? callbacks.remove(listener) : null;
        if (callback != null) {
            try {
                connectivity().unregisterNetworkCallback(callback);
            } catch (Exception e) {
                SdkUtils.logError(TAG, "unregister network callback failed", e);
            }
        }
    }
}
