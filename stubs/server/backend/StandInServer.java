/*
 * Stand-in for the company server the app is activated against (TopGoHost "activate_host"): a
 * plain HTTP server on 127.0.0.1 that answers the app's /api/... requests with the BaseResponse
 * envelope {"code", "message", "action", "data"}, keeping its state in memory (BackendState). It
 * is not the real server: it has one company, the accounts it is given, and the features whose
 * licence it reports as not active stay not active.
 *
 * Start: java ... backend.StandInServer <port> (see README, "Stand-ins"). Tests start it in-process
 * with new StandInServer(0).start() and point activate_host at baseUrl().
 *
 * Adding an endpoint: route("GET", "/api/x", req -> data) in Routes; throw ApiError for a
 * non-zero envelope code.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** An envelope error: the code, message and action the app turns into an ActionError. */
    public static final class ApiError extends RuntimeException {
        final int code;
        final String action;

        public ApiError(int code, String message) {
            this(code, message, "");
        }

        public ApiError(int code, String message, String action) {
            super(message);
            this.code = code;
            this.action = action;
        }
    }

    /** One request as a handler sees it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> cookies;
        public final byte[] body;
        /** The request's headers (names case-insensitive). */
        public com.sun.net.httpserver.Headers headers = new com.sun.net.httpserver.Headers();
        final Map<String, String> setCookies = new LinkedHashMap<>();
        private final String contentType;

        Request(String method, String path, Map<String, String> query, Map<String, String> cookies, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.cookies = cookies;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
        }

        /** The JSON body as an object; empty when there is none or it is not JSON. */
        public JsonObject json() {
            if (body.length == 0 || contentType.startsWith("multipart/")) {
                return new JsonObject();
            }
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        public String str(String key) {
            JsonElement value = json().get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        public boolean isMultipart() {
            return contentType.startsWith("multipart/");
        }

        public void setCookie(String name, String value) {
            setCookies.put(name, value);
        }
    }

    /** A handler's answer that sends the browser on to [location] (HTTP 302) instead of an envelope. */
    public static final class Redirect {
        final String location;

        public Redirect(String location) {
            this.location = location;
        }
    }

    /** A handler's answer sent as it is (a file), instead of an envelope. */
    public static final class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A handler's answer that is only an HTTP status (e.g. 404: the page is not there). */
    public static final class Status {
        final int code;

        public Status(int code) {
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Request request);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Handler> filters = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final BackendState state;

    /** Listens on 127.0.0.1 at the given port; 0 picks a free one. */
    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        state = new BackendState(this);
        Routes.register(this);
        DiagRoutes.register(this);
        AcctRoutes.register(this);
        SpaRoutes.register(this);
        WifiRoutes.register(this);
        CastRoutes.register(this);
        HomeRoutes.register(this);
        WsRoutes.register(this);
        PushRoutes.register(this);
        PasskeyRoutes.register(this);
        MfaRoutes.register(this);
        CasRoutes.register(this);
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The handler a route has now (null if none), for a route file that wraps another's. */
    public Handler handler(String method, String path) {
        return routes.get(method + " " + path);
    }

    /** Runs [filter] before every route's handler; it refuses a request by throwing ApiError. */
    public void filter(Handler filter) {
        filters.add(filter);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        WsRoutes.of(this).close();
        CastRoutes.of(this).close();
        NodePing.close(this);
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The url to put in activate_host, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Handler handler = routes.get(method + " " + path);
            if (handler == null) {
                send(exchange, 404, GSON.toJson(envelope(404, "no such endpoint: " + method + " " + path, "", null)));
                return;
            }
            Request request = new Request(method, path, parseQuery(exchange.getRequestURI().getRawQuery()),
                    parseCookies(exchange.getRequestHeaders().get("Cookie")), readAll(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Content-Type"));
            request.headers = exchange.getRequestHeaders();
            Map<String, Object> body;
            try {
                for (Handler filter : filters) {
                    filter.handle(request);
                }
                Object data = handler.handle(request);
                if (data instanceof Raw) {
                    exchange.getResponseHeaders().set("Content-Type", ((Raw) data).contentType);
                    exchange.sendResponseHeaders(200, ((Raw) data).bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(((Raw) data).bytes);
                    }
                    return;
                }
                if (data instanceof Status) {
                    send(exchange, ((Status) data).code, "{}");
                    return;
                }
                if (data instanceof Redirect) {
                    exchange.getResponseHeaders().set("Location", ((Redirect) data).location);
                    exchange.sendResponseHeaders(302, -1);
                    return;
                }
                body = envelope(0, "", "", data);
            } catch (ApiError e) {
                body = envelope(e.code, e.getMessage(), e.action, null);
            }
            for (Map.Entry<String, String> cookie : request.setCookies.entrySet()) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
            }
            send(exchange, 200, GSON.toJson(body));
        } catch (RuntimeException e) {
            send(exchange, 500, GSON.toJson(envelope(500, String.valueOf(e), "", null)));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> envelope(int code, String message, String action, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("action", action);
        body.put("data", data);
        return body;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static Map<String, String> parseCookies(List<String> headers) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return cookies;
    }

    /** java ... backend.StandInServer <port> [activation code] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer(port);
        if (args.length > 1) {
            server.state.activationCode = args[1];
        }
        BackendState.Account demo = server.state.addAccount("demo", "demo-password", "Demo User", "demo@example.org", "13800000000");
        server.start();
        System.out.println("stand-in server on " + server.baseUrl() + "; activation code '" + server.state.activationCode
                + "'; account '" + demo.userName + "' / '" + demo.password + "'");
    }
}
