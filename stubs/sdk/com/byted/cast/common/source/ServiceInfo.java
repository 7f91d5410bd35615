/*
 * Stand-in for the screen-cast SDK's description of a cast receiver (vendor SDK, not public), with
 * the fields the app reads.
 */
package com.byted.cast.common.source;

public class ServiceInfo {
    /** The cast session id the receiver gave, "" before one is known. */
    public String castId = "";
    /** The receiver's name, address and control port. */
    public String name = "";
    public String ip = "";
    public int port;

    @Override
    public String toString() {
        return "ServiceInfo{castId=" + castId + ", name=" + name + ", ip=" + ip + ", port=" + port + "}";
    }
}
