/*
 * The stand-in's websocket: the signed-in app opens <host>/api/ws. The JDK
 * HttpServer the stand-in runs on can't switch a connection to the websocket protocol, so that
 * route checks the session and redirects to a websocket server of its own (OkHttp's
 * MockWebServer, on another port of 127.0.0.1, started on first use), which keeps the socket
 * under the account's name.
 *
 * What the server pushes (notices, log collection requests, MFA pushes, VPN dispositions) is sent
 * through State.send(user, action, data): the message {"id", "action", "data"} carries data as a
 * JSON string, as the app reads it. The app acknowledges each message: {"action": "ack", "id"};
 * the ids are kept in State.acks.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class WsRoutes {
    public static final class State {
        /** The open sockets of each account. */
        public final Map<String, List<WebSocket>> sockets = new ConcurrentHashMap<>();
        /** The ids the app acknowledged, in order. */
        public final List<String> acks = new CopyOnWriteArrayList<>();
        private MockWebServer server;

        synchronized int port() throws IOException {
            if (server == null) {
                server = new MockWebServer();
                server.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        String user = request.getRequestUrl().queryParameter("user");
                        return new MockResponse().withWebSocketUpgrade(new Listener(user == null ? "" : user));
                    }
                });
                server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            }
            return server.getPort();
        }

        /** Whether [user] has a socket open now. */
        public boolean connected(String user) {
            return !sockets.getOrDefault(user, Collections.emptyList()).isEmpty();
        }

        /** Sends {"id", "action", "data"} to every open socket of [user]; gives back the id. */
        public String send(String user, String action, Object data) {
            String id = UUID.randomUUID().toString();
            JsonObject message = new JsonObject();
            message.addProperty("id", id);
            message.addProperty("action", action);
            message.addProperty("data", data == null ? null : StandInServer.GSON.toJson(data));
            for (WebSocket socket : sockets.getOrDefault(user, Collections.emptyList())) {
                socket.send(message.toString());
            }
            return id;
        }

        public synchronized void close() {
            if (server != null) {
                try {
                    server.shutdown();
                } catch (IOException ignored) {
                }
                server = null;
            }
        }

        private final class Listener extends WebSocketListener {
            private final String user;

            Listener(String user) {
                this.user = user;
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                if ("ack".equals(message.get("action").getAsString())) {
                    acks.add(message.get("id").getAsString());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                sockets.getOrDefault(user, Collections.emptyList()).remove(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.getOrDefault(user, Collections.emptyList()).remove(webSocket);
            }
        }
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private WsRoutes() {
    }

    public static State of(StandInServer server) {
        return STATES.computeIfAbsent(server, s -> new State());
    }

    static void register(StandInServer s) {
        s.route("GET", "/api/ws", r -> {
            String user = s.state.account(r).userName;
            try {
                return new StandInServer.Redirect("http://127.0.0.1:" + of(s).port() + "/api/ws?user=" + java.net.URLEncoder.encode(user, java.nio.charset.StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
