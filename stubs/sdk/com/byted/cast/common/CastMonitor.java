/*
 * Stand-in for the screen-cast SDK's monitor (vendor SDK, not public): the Wi-Fi P2P type of the
 * current cast, "" when none.
 */
package com.byted.cast.common;

public final class CastMonitor {
    public static volatile String WifiP2PType = "";

    private CastMonitor() {
    }
}
