/*
 * Stand-in for the screen-cast SDK's event tracker (vendor SDK, not public): the analytics track it
 * reports through and the failure event.
 */
package unnamed;

import com.byted.cast.common.TeaEventTrack;

import java.util.HashMap;

public final class CastEventTracker {
    public final TeaEventTrack eventTrack = new TeaEventTrack();

    public void trackFailure(int code, String protocol, String state, String castId, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("protocol", protocol);
        params.put("state", state);
        params.put("cast_id", castId);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        eventTrack.trackSourceEvent("bytecastsdk_indicator_connect_failure", params);
    }
}
