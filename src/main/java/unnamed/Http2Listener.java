/*
 * Callback base for an HTTP/2 connection: subclasses must handle newly opened streams, while the
 * start hook does nothing by default.
 */
package unnamed;

import okhttp3.internal.http2.Http2Connection;

public abstract class Http2Listener {
    public static final DefaultHttp2Listener defaultSettings = new DefaultHttp2Listener();

    public void onConnectionStarted(Http2Connection http2Connection) {
    }

    public abstract void onStreamOpened(IncomingStream stream);
}
