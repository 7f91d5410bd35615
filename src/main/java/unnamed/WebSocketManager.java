/*
 * The server websocket of a signed-in session (<online host>/api/ws on the app's OkHttp client, so
 * it carries the session cookie). BaseApplication connects it while an activity is started and
 * disconnects it when the app goes to the background. VpnWebSocketListener acts on what the
 * server sends and acknowledges each message by its id: {"action": "ack", "id": id}.
 */
package unnamed;

import android.text.TextUtils;

import com.bytedance.topgo.network.TopGoHost;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public final class WebSocketManager {
    public static final WebSocketManagerProvider provider = new WebSocketManagerProvider();

    public volatile boolean isConnected;
    public volatile boolean isConnecting;
    /** When false, a dropped socket is not opened again. */
    public volatile boolean autoReconnect = true;
    public int retryCount;
    /** The MFA push request the approval screen shows now (MfaPushConfirmActivity sets it). */
    public volatile String messageId;

    /** The websocket address of the server; empty while none is set (then the online host's). */
    public String url = "";
    private WebSocket webSocket;

    public static WebSocketManager getInstance() {
        return provider.getInstance();
    }

    public synchronized void connect() {
        autoReconnect = true;
        String host = TopGoHost.getOnlineHost();
        String address = !url.isEmpty() ? url : TextUtils.isEmpty(host) ? "" : host + "/api/ws";
        if (isConnected || isConnecting || address.isEmpty()) {
            return;
        }
        isConnecting = true;
        // From the first connect (MainActivity.onStart, signed in) BaseApplication keeps the
        // socket in step with the app's screens.
        com.bytedance.topgo.TopGoApplication.instance.webSocketEnabled = true;
        OkHttpClient client = (OkHttpClient) ApiClient.getRetrofit().callFactory();
        webSocket = client.newWebSocket(new Request.Builder().url(address).build(), new VpnWebSocketListener(this));
    }

    /** Tells the server the message [id] arrived; a null id (none given) is not acknowledged. */
    public synchronized void acknowledge(String id) {
        if (id == null || webSocket == null) {
            return;
        }
        try {
            webSocket.send(new JSONObject().put("action", "ack").put("id", id).toString());
        } catch (JSONException e) {
            SdkUtils.logError("WebSocketManager", "ack " + id, e);
        }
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
