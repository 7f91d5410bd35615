/*
 * Stand-in for the screen-cast SDK's connect-time event parameters (vendor SDK, not public): the
 * protocol and the milliseconds since the connect started.
 */
package unnamed;

import java.util.HashMap;

public final class ConnectTimeParams extends HashMap<String, String> {
    public ConnectTimeParams(CastEventTracker tracker, Long connectStartTime, String protocol) {
        put("protocol", protocol);
        put("duration", String.valueOf(System.currentTimeMillis() - connectStartTime));
    }
}
