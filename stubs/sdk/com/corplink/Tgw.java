/*
 * Stand-in for the ZTNA gateway engine "Tgw" (a native library that can't be had here), with the
 * members the app calls (TgwOperator, NativeTgwDpopApi, TgwDeviceSigner) and its callback
 * interfaces.
 *
 * A plain engine: run takes the TUN descriptor and blocks until stop, as the app expects; the
 * update calls check what they are given (JSON, JWT, addresses) and keep it, answering 0 or an
 * error code; callbacks get log lines, events (JSON text) and traffic counters at the interval
 * asked for. It carries no traffic, so the counters stay at zero. With DPoP enabled it has the
 * registered device signer sign a proof once, and refuses when the signer fails.
 */
package com.corplink;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Tgw {
    public static final int OK = 0;
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_NOT_RUNNING = -3;
    public static final int ERR_ALREADY_RUNNING = -4;
    public static final int ERR_NO_SIGNER = -5;
    public static final int ERR_SIGNER_FAILED = -7;
    public static final int ERR_JWT_EXPIRED = -8;
    public static final int ERR_NO_SERVERS = -9;

    /** Signs the engine's DPoP proofs with the device key: a raw 64-byte (r||s) signature. */
    public interface DeviceSigner {
        byte[] sign(byte[] authInput, int keyIndex);
    }

    /** level: 1 error, 2 warn, 3 debug, higher verbose. */
    public interface LogCallback {
        void log(int level, String message);
    }

    /** Cumulative bytes through the tunnel since run began. */
    public interface TrafficStatusCallback {
        void onTraffic(long sendBytes, long receiveBytes);
    }

    /** One engine event as JSON text. */
    public interface EventCallback {
        void onEvent(String content);
    }

    /** Keeps the engine's socket out of the tunnel; false when the host could not. */
    public interface ProtectCallback {
        boolean protect(int fd);
    }

    private static final Object LOCK = new Object();

    private static boolean running;
    private static boolean stopRequested;
    private static Thread runThread;
    private static long sendBytes;
    private static long receiveBytes;

    private static String jwt;
    private static int serverCount;
    private static JSONArray servers;
    private static JSONObject routingPolicy;
    private static JSONObject setting;
    private static String physicalInterface;
    private static String[] localDns = new String[0];
    private static String[] excludeDomains = new String[0];

    private static DeviceSigner deviceSigner;
    private static boolean dpopEnabled;
    private static int dpopClockOffsetSeconds;

    private static LogCallback logCallback;
    private static int logLevel;
    private static TrafficStatusCallback trafficCallback;
    private static int trafficIntervalSeconds = 1;
    private static EventCallback eventCallback;
    private static String eventTraceId;
    private static ProtectCallback protectCallback;

    private Tgw() {
    }

    // ---------------------------------------------------------------- engine life

    /**
     * Runs the engine on the TUN descriptor until stop; returns at once with an error code when
     * the descriptor or MTU is invalid or the engine already runs, else 0 after stop.
     */
    public static int run(int tunFd, boolean blocking, int mtu, int workers, int flags) {
        synchronized (LOCK) {
            if (tunFd < 0 || mtu < 576 || mtu > 65535 || running) {
                return running ? ERR_ALREADY_RUNNING : ERR_INVALID_ARGUMENT;
            }
            running = true;
            stopRequested = false;
            runThread = Thread.currentThread();
            sendBytes = 0;
            receiveBytes = 0;
        }
        long startedAt = System.currentTimeMillis();
        log(3, "engine started fd=" + tunFd + " mtu=" + mtu + " workers=" + workers);
        event("engine_start", "mtu", mtu);
        try {
            while (true) {
                TrafficStatusCallback callback;
                long sent;
                long received;
                synchronized (LOCK) {
                    if (!stopRequested) {
                        LOCK.wait(Math.max(1, trafficIntervalSeconds) * 1000L);
                    }
                    if (stopRequested) {
                        break;
                    }
                    callback = trafficCallback;
                    sent = sendBytes;
                    received = receiveBytes;
                }
                // called outside the lock, so a callback may call back into the engine
                if (callback != null) {
                    callback.onTraffic(sent, received);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (LOCK) {
                running = false;
                runThread = null;
                LOCK.notifyAll();
            }
        }
        log(3, "engine stopped");
        event("engine_stop", "uptime_ms", System.currentTimeMillis() - startedAt);
        return OK;
    }

    /** Stops a running engine and waits (up to 3 s) for run to return; 0 also when none runs. */
    public static int stop() {
        synchronized (LOCK) {
            if (!running) {
                return OK;
            }
            stopRequested = true;
            LOCK.notifyAll();
            long deadline = System.currentTimeMillis() + 3000L;
            while (running && runThread != Thread.currentThread()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            jwt = null;
            dpopEnabled = false;
            return OK;
        }
    }

    // ---------------------------------------------------------------- configuration

    /** Takes the gateway list (a JSON array). */
    public static int updateServers(String serversJson) {
        try {
            JSONArray array = new JSONArray(serversJson);
            synchronized (LOCK) {
                servers = array;
                serverCount = array.length();
            }
            log(3, "servers updated: " + array.length());
            return OK;
        } catch (JSONException | NullPointerException e) {
            log(1, "updateServers: not a JSON array");
            return ERR_INVALID_ARGUMENT;
        }
    }

    /** Takes the routing policy (a JSON object). */
    public static int updateRoutingPolicy(String policyJson) {
        JSONObject policy = object(policyJson);
        if (policy == null) {
            log(1, "updateRoutingPolicy: not a JSON object");
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            routingPolicy = policy;
        }
        return OK;
    }

    /** Takes the engine setting (a JSON object). */
    public static int updateTGWSetting(String settingJson) {
        JSONObject value = object(settingJson);
        if (value == null) {
            log(1, "updateTGWSetting: not a JSON object");
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            setting = value;
        }
        return OK;
    }

    /**
     * Takes the access token: a JWT whose header and payload are base64url JSON; refused when its
     * "exp" has passed.
     */
    public static int updateJwt(String token) {
        if (token == null) {
            return ERR_INVALID_ARGUMENT;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3 || parts[2].isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        JSONObject header = object(base64Url(parts[0]));
        JSONObject payload = object(base64Url(parts[1]));
        if (header == null || payload == null) {
            return ERR_INVALID_ARGUMENT;
        }
        long exp = payload.optLong("exp", 0L);
        if (exp > 0 && exp * 1000L < System.currentTimeMillis()) {
            log(2, "jwt expired at " + exp);
            return ERR_JWT_EXPIRED;
        }
        synchronized (LOCK) {
            jwt = token;
        }
        log(3, "jwt updated, sub=" + payload.optString("sub"));
        return OK;
    }

    public static int updatePhysicalInterface(String name) {
        if (name == null || name.trim().isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            physicalInterface = name;
        }
        return OK;
    }

    /** The DNS servers outside the tunnel: each an IP address. */
    public static int updateLocalDns(String[] dnsList) {
        if (dnsList == null) {
            return ERR_INVALID_ARGUMENT;
        }
        for (String dns : dnsList) {
            if (dns == null || !isIp(dns.trim())) {
                return ERR_INVALID_ARGUMENT;
            }
        }
        synchronized (LOCK) {
            localDns = dnsList.clone();
        }
        return OK;
    }

    /** Domains resolved and reached outside the tunnel. */
    public static int updateExcludeDomains(String[] domains) {
        if (domains == null) {
            return ERR_INVALID_ARGUMENT;
        }
        for (String domain : domains) {
            if (domain == null || domain.trim().isEmpty()) {
                return ERR_INVALID_ARGUMENT;
            }
        }
        synchronized (LOCK) {
            excludeDomains = domains.clone();
        }
        return OK;
    }

    /** Asks for a speed test of the gateways: needs a running engine with gateways. */
    public static int notifySpeedTest() {
        int count;
        synchronized (LOCK) {
            if (!running) {
                return ERR_NOT_RUNNING;
            }
            if (serverCount <= 0) {
                return ERR_NO_SERVERS;
            }
            count = serverCount;
        }
        event("speed_test", "servers", count);
        return OK;
    }

    // ---------------------------------------------------------------- DPoP

    public static int registerDeviceSigner(DeviceSigner signer) {
        if (signer == null) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            deviceSigner = signer;
        }
        return OK;
    }

    public static int unregisterDeviceSigner() {
        synchronized (LOCK) {
            if (deviceSigner == null) {
                return ERR_NO_SIGNER;
            }
            deviceSigner = null;
            dpopEnabled = false;
        }
        return OK;
    }

    /**
     * Turns DPoP on or off; clockOffsetSeconds is added to the proofs' "iat". Turning it on needs
     * a signer, which signs one proof here: a failure or a signature that is not 64 bytes refuses.
     */
    public static int setDpopEnabled(boolean enabled, int clockOffsetSeconds) {
        DeviceSigner signer;
        synchronized (LOCK) {
            if (!enabled) {
                dpopEnabled = false;
                dpopClockOffsetSeconds = 0;
                return OK;
            }
            signer = deviceSigner;
        }
        if (signer == null) {
            return ERR_NO_SIGNER;
        }
        try {
            byte[] signature = signer.sign(proofInput(clockOffsetSeconds), 0);
            if (signature == null || signature.length != 64) {
                log(1, "dpop signer returned a bad signature");
                return ERR_SIGNER_FAILED;
            }
        } catch (RuntimeException e) {
            log(1, "dpop signer failed: " + e.getClass().getSimpleName());
            return ERR_SIGNER_FAILED;
        }
        synchronized (LOCK) {
            dpopEnabled = true;
            dpopClockOffsetSeconds = clockOffsetSeconds;
        }
        log(3, "dpop enabled, offset=" + clockOffsetSeconds + "s");
        return OK;
    }

    // ---------------------------------------------------------------- callbacks

    public static int setLogCallback(int level, LogCallback callback) {
        if (callback == null) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            logCallback = callback;
            logLevel = level;
        }
        return OK;
    }

    public static int clearLogCallback() {
        synchronized (LOCK) {
            logCallback = null;
        }
        return OK;
    }

    public static int setTrafficStatusCallback(int intervalSeconds, TrafficStatusCallback callback) {
        if (callback == null || intervalSeconds <= 0) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            trafficCallback = callback;
            trafficIntervalSeconds = intervalSeconds;
        }
        return OK;
    }

    public static int clearTrafficStatusCallback() {
        synchronized (LOCK) {
            trafficCallback = null;
        }
        return OK;
    }

    public static int setEventCallback(String traceId, EventCallback callback) {
        if (callback == null) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            eventCallback = callback;
            eventTraceId = traceId;
        }
        return OK;
    }

    public static int clearEventCallback() {
        synchronized (LOCK) {
            eventCallback = null;
            eventTraceId = null;
        }
        return OK;
    }

    public static int setProtectCallback(ProtectCallback callback) {
        if (callback == null) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            protectCallback = callback;
        }
        return OK;
    }

    public static int clearProtectCallback() {
        synchronized (LOCK) {
            protectCallback = null;
        }
        return OK;
    }

    // ---------------------------------------------------------------- internals

    private static void log(int level, String message) {
        LogCallback callback;
        synchronized (LOCK) {
            callback = logCallback;
            if (callback == null || level > logLevel) {
                return;
            }
        }
        callback.log(level, message);
    }

    private static void event(String name, String key, long value) {
        EventCallback callback;
        String traceId;
        synchronized (LOCK) {
            callback = eventCallback;
            traceId = eventTraceId;
        }
        if (callback == null) {
            return;
        }
        try {
            JSONObject content = new JSONObject()
                    .put("event", name)
                    .put("trace_id", traceId == null ? "" : traceId)
                    .put("timestamp", System.currentTimeMillis())
                    .put(key, value);
            callback.onEvent(content.toString());
        } catch (JSONException ignored) {
            // keys and values above are always valid
        }
    }

    /** header.payload of a DPoP proof (ES256) for the gateway connection. */
    private static byte[] proofInput(int clockOffsetSeconds) {
        try {
            JSONObject header = new JSONObject().put("typ", "dpop+jwt").put("alg", "ES256");
            JSONObject payload = new JSONObject()
                    .put("jti", UUID.randomUUID().toString())
                    .put("htm", "CONNECT")
                    .put("iat", System.currentTimeMillis() / 1000L + clockOffsetSeconds);
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            String input = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
            return input.getBytes(StandardCharsets.US_ASCII);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject object(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String base64Url(String part) {
        try {
            return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isIp(String s) {
        if (s.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")) {
            return true;
        }
        if (s.indexOf(':') < 0 || !s.matches("[0-9A-Fa-f:.]+")) {
            return false;
        }
        try {
            // a literal with ':' is parsed, never looked up
            java.net.InetAddress.getByName(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
