/*
 * Builds parameter maps for DPoP tracking events and reports key-check failures. Every built value
 * is a string, and missing parts are sent as empty strings.
 */
package unnamed;

import com.bytedance.topgo.base.dpop.DpopProtectionLevel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * DPoP 相关埋点参数的构建与上报。
 */
public final class DpopReporter {
    public static final DpopReporter INSTANCE = new DpopReporter();

    /**
     * status is "0" when success is true and "1" otherwise, and can_close is "1" only when the notice
     * allows skipping. The notice must not be null, but the snapshot may be, in which case
     * protected_level and key_id are empty. reason is put unchanged.
     */
    public static Map buildDpopParams(boolean success, String reason, DpopRegistrationNotice dpopRegistrationNotice, DpopKeySnapshot dpopKeySnapshot) {
        DpopProtectionLevel level;
        String wireValue;

        String status = success ? "0" : "1";
        // The protection level is read only when a snapshot exists, and read once.
        if (dpopKeySnapshot != null && (level = dpopKeySnapshot.keyHolder.getProtectionLevel()) != null) {
            wireValue = level.getWireValue();
        } else {
            wireValue = null;
        }
        String protectedLevel = wireValue == null ? "" : wireValue;
        String canClose = !dpopRegistrationNotice.allowSkip ? "0" : "1";
        String keyId = dpopKeySnapshot != null ? dpopKeySnapshot.deviceKeyId : null;
        Pair[] pairs = new Pair[5];
        pairs[0] = new Pair("status", status);
        pairs[1] = new Pair("protected_level", protectedLevel);
        pairs[2] = new Pair("reason", reason);
        pairs[3] = new Pair("can_close", canClose);
        pairs[4] = new Pair("key_id", keyId != null ? keyId : "");
        return MapsKt.mapOf(pairs);
    }

    /**
     * uri and reason must be non-null, but keyId is not checked. Failures inside the report call
     * are caught and held in a discarded Result, so they do not propagate.
     */
    public static void reportDpopKeyFailure(String keyId, String uri, String reason) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(reason, "reason");
        try {
            Pair[] pairs = new Pair[3];
            pairs[0] = new Pair("key_id", keyId);
            pairs[1] = new Pair("uri", uri);
            pairs[2] = new Pair("reason", reason);
            StateMarkers.reportEvent("dpop_key_check_failed", MapsKt.mapOf(pairs), null);
            Intrinsics.checkNotNull(Unit.INSTANCE);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
    }
}
