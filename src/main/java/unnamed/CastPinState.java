/*
 * The cast PIN being looked up (CastSourceActivity): whether a lookup runs, the receiver it found,
 * and who hears that the PIN names no device (DelegatingCallback.onParseResult).
 */
package unnamed;

import com.byted.cast.common.source.ServiceInfo;
import com.bytedance.topgo.activity.PinParseCallback;

public final class CastPinState {
    public static volatile boolean parsing;
    public static volatile ServiceInfo serviceInfo;
    public static volatile PinParseCallback resultCallback;

    private CastPinState() {
    }
}
