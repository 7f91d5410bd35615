/*
 * Builds a one-line log summary of a ZtnaNetworkSnapshot: a flag derived from the internal ip, the
 * number of DNS entries, and the SSID, with a missing SSID printed as the text null. The raw ip
 * and DNS values are not printed.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ZtnaRuntimeSyncLogFormatter {
    public static final ZtnaRuntimeSyncLogFormatter INSTANCE = new ZtnaRuntimeSyncLogFormatter();

    private ZtnaRuntimeSyncLogFormatter() {
    }

    public static String snapshotSummary(ZtnaNetworkSnapshot snapshot) {
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
        String ssid = snapshot.getSsid();
        if (ssid == null) {
            ssid = "null";
        }
        return "ipEmpty=" + StringsKt.isBlank(snapshot.getInternalIp()) + " dnsCount=" + snapshot.getDnsList().size() + " ssid=" + ssid;
    }
}
