/*
 * Models disconnect reasons as singleton subclasses that each carry a numeric code and a message.
 * HotspotDetected, the only subclass here, has code 21031001 and a message from the app's string
 * resources.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.TopGoApplication;
import com.volcengine.corplink.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ZtnaDisconnectReason {
    private final int code;
    private final String msg;

    /**
     * Delegates to the private constructor. The marker argument is ignored, and subclasses pass
     * null for it.
     */
    public ZtnaDisconnectReason(int code, String msg, DefaultConstructorMarker defaultConstructorMarker) {
        this(code, msg);
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMsg() {
        return this.msg;
    }

    private ZtnaDisconnectReason(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static final class HotspotDetected extends ZtnaDisconnectReason {
        public static final HotspotDetected INSTANCE = new HotspotDetected();

        private HotspotDetected() {
            // The message is resolved once, when INSTANCE is first initialized, so
            // TopGoApplication.instance must already be set by then. The final field keeps that
            // string and does not follow later locale changes.
            super(21031001, hotspotMessage(), null);
        }

        private static String hotspotMessage() {
            String message = TopGoApplication.instance.getString(R.string.vpn_tips_desc_hotspot_detected);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            return message;
        }
    }
}
