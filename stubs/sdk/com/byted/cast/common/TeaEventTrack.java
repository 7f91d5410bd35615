/*
 * Stand-in for the screen-cast SDK's analytics tracker (vendor SDK, not public). The vendor's
 * analytics service isn't here: each event goes to the log with the current cast protocol.
 */
package com.byted.cast.common;

import android.util.Log;

import java.util.Map;

public class TeaEventTrack {
    public static final String BYTECASTSDK_INDICATOR_CONNECT_PROTOCOL = "bytecastsdk_indicator_connect_protocol";
    public static final String BYTECASTSDK_INDICATOR_CONNECT_TIME = "bytecastsdk_indicator_connect_time";

    /** Protocol of the current cast, lowercase. */
    public String castProtocol = "";

    public void trackSourceEvent(String event, Map<String, ?> params) {
        Log.i("TeaEventTrack", event + " protocol=" + castProtocol + " " + params);
    }
}
