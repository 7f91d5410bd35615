/*
 * Decides whether a status fetch result calls for a disconnect. It returns true only when the
 * result's code is 12200057 or 12200058, and false for every other code.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.bean.ZtnaConnStatusBean;

import kotlin.jvm.internal.Intrinsics;

public final class ZtnaConfigFetcherKt {
    public static final boolean getRequiresDisconnect(ZtnaFetchResult<ZtnaConnStatusBean> ztnaFetchResult) {
        Intrinsics.checkNotNullParameter(ztnaFetchResult, "<this>");
        if (ztnaFetchResult.getCode() == 12200057 || ztnaFetchResult.getCode() == 12200058) {
            return true;
        }
        return false;
    }
}
