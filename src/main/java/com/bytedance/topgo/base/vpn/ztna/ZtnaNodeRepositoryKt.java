/*
 * Collects the current network details: an internal IP address, the DNS list chosen by
 * LocalDnsSelector, and the Wi-Fi SSID. The SSID is normalized to null when it cannot be read or
 * is meaningless. Each function reads fresh values on every call and stores nothing.
 */
package com.bytedance.topgo.base.vpn.ztna;

import android.content.Context;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.vpn.net.LocalDnsSelector;

import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;

import com.bytedance.topgo.utils.NetworkUtils;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ZtnaNodeRepositoryKt {
    static final String getCurrentInternalIp() {
        String ipAddressV4FromInterface = NetworkUtils.getInternalIpAddress();
        // Prefers the interface address. Only when that is blank does it fall back to
        // NetworkUtils.getFallbackIpAddress().
        return StringsKt.isBlank(ipAddressV4FromInterface) ? NetworkUtils.getFallbackIpAddress() : ipAddressV4FromInterface;
    }

    static final List<String> getCurrentDnsList() {
        Context applicationContext = TopGoApplication.instance.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return LocalDnsSelector.selectDnsList(applicationContext);
    }

    static final String getCurrentSsid() {
        Object ssidResult;
        try {
            // Any throwable from the SSID lookup is caught and treated as "", which then takes the
            // null path below.
            ssidResult = NetworkUtils.getWifiSsid();
        } catch (Throwable e) {
            ssidResult = ResultKt.createFailure(e);
        }
        if (ssidResult instanceof Result.Failure) {
            ssidResult = "";
        }
        String ssid = (String) ssidResult;
        Intrinsics.checkNotNull(ssid);
        // Strip the surrounding quotes the system adds to SSIDs
        String unquotedSsid = StringsKt.removeSuffix(StringsKt.removePrefix(ssid, "\""), "\"");
        // One quote is removed from each end: "\"Office\"" becomes Office. An empty or
        // whitespace-only result, or <unknown ssid> in any letter case, returns null.
        return (StringsKt.isBlank(unquotedSsid) || unquotedSsid.equalsIgnoreCase("<unknown ssid>")) ? null : unquotedSsid;
    }
}
