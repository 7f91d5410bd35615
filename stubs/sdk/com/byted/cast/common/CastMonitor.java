/*
 * Stand-in for the screen-cast SDK's monitor (vendor SDK, not public): the Wi-Fi P2P type of the
 * current cast, "" when none, and the source events it reports.
 */
package com.byted.cast.common;

public final class CastMonitor {
    public static volatile String WifiP2PType = "";

    /** The vendor's monitoring service isn't here: each event goes to the log. */
    public void sendByteCastSourceEvent(String event, String message, Object extra, String category) {
        android.util.Log.i("CastMonitor", event + " " + message + " " + category);
    }
}
