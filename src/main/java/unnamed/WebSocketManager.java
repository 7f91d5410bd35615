/*
 * The server websocket of a signed-in session. BaseApplication connects it while an activity is
 * started and disconnects it when the app goes to the background.
 */
package unnamed;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class WebSocketManager {
    public static final WebSocketManagerProvider provider = new WebSocketManagerProvider();

    public volatile boolean isConnected;
    public volatile boolean isConnecting;
    /** When false, a dropped socket is not opened again. */
    public volatile boolean autoReconnect = true;
    public int retryCount;
    /** The MFA push request the approval screen shows now (MfaPushConfirmActivity sets it). */
    public volatile String messageId;

    /** The websocket address of the server; empty while none is set. */
    public String url = "";
    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;

    public static WebSocketManager getInstance() {
        return provider.getInstance();
    }

    public synchronized void connect() {
        autoReconnect = true;
        if (isConnected || isConnecting || url.isEmpty()) {
            return;
        }
        isConnecting = true;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                isConnected = true;
                isConnecting = false;
                retryCount = 0;
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                isConnected = false;
                isConnecting = false;
                resetState();
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                isConnected = false;
                isConnecting = false;
                resetState();
                if (retryCount < 3) {
                    retryCount++;
                    reconnect();
                }
            }
        });
    }

    public synchronized void resetState() {
        webSocket = null;
    }

    public void reconnect() {
        if (autoReconnect) {
            connect();
        }
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, "disconnect");
            webSocket = null;
        }
        isConnected = false;
        isConnecting = false;
    }
}
