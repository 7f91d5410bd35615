/*
 * Stand-in for the screen-cast SDK's description of a cast receiver (vendor SDK, not public), with
 * the fields the app reads.
 */
package com.byted.cast.common.source;

public class ServiceInfo {
    /** The cast session id the receiver gave, "" before one is known. */
    public String castId = "";

    @Override
    public String toString() {
        return "ServiceInfo{castId=" + castId + "}";
    }
}
