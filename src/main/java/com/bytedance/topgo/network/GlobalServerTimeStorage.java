/*
 * Keeps a singleton estimate of server time by storing one server timestamp together with the
 * local clock reading taken when it arrived.
 */
package com.bytedance.topgo.network;

import unnamed.SdkUtils;

public final class GlobalServerTimeStorage {

    private static long localTimestamp = 0L;

    private static long serverTimestamp = 0L;

    /**
     * get server time
     */
    public final long getServerTime() {
        long currentTime;

        // Until a positive server time is stored, the local clock is returned. After that, elapsed
        // local time is added: a server time of 1000 stored at local time 400 and read at local
        // time 700 gives 1300.
        if (serverTimestamp <= 0L) {
            currentTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis() - localTimestamp + serverTimestamp;
        }
        SdkUtils.bracketTag("GlobalServerTimeStorage");
        return currentTime;
    }

    /**
     * update server time
     */
    public final void updateServerTime(long timestamp) {
        serverTimestamp = timestamp;
        localTimestamp = System.currentTimeMillis();
        SdkUtils.bracketTag("GlobalServerTimeStorage");
    }

    private GlobalServerTimeStorage() {

    }

    public static final GlobalServerTimeStorage INSTANCE = new GlobalServerTimeStorage();
}
