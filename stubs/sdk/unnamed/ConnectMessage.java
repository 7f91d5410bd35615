/*
 * Stand-in for the screen-cast SDK's connection message (vendor SDK, not public) that its subjects
 * post: type 1 connected, 2 disconnected, 3 error; the receiver, the code, the extra and a message.
 */
package unnamed;

import com.byted.cast.common.source.ServiceInfo;

public final class ConnectMessage {
    public final int type;
    public final ServiceInfo serviceInfo;
    public final int what;
    public final int extra;
    public final String message;

    public ConnectMessage(int type, ServiceInfo serviceInfo, int what, int extra, String message) {
        this.type = type;
        this.serviceInfo = serviceInfo;
        this.what = what;
        this.extra = extra;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ConnectMessage{type=" + type + ", " + serviceInfo + ", what=" + what + ", extra=" + extra + ", " + message + "}";
    }
}
