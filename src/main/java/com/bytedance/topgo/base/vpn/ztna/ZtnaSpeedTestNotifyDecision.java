/*
 * Decides whether to notify about a speed test after a refresh. When allowed is false nothing is
 * notified; otherwise every current refresh reason leads to a notification.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

public final class ZtnaSpeedTestNotifyDecision {
    public static final ZtnaSpeedTestNotifyDecision INSTANCE = new ZtnaSpeedTestNotifyDecision();

    private ZtnaSpeedTestNotifyDecision() {
    }

    public static boolean shouldNotifyAfterRefresh(ZtnaRefreshReason reason, boolean allowed) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        if (!allowed) {
            return false;
        }
        switch (reason) {
            case INITIAL:
            case TIMER:
            case NETWORK_CHANGED:
                return true;
            // Unreachable for the three current values; a new ZtnaRefreshReason needs a case here,
            // or calls with it throw.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
