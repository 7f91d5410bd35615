// Stand-in for com.corplink.Tgw, the static facade of the native ZTNA gateway engine (gomobile
// binding), which can't be had here. It keeps what the app hands it (tun fd, servers, routing
// policy, JWT, DNS, settings, callbacks), reports its state through the callbacks the app installs
// and carries no traffic: run returns at once with 0 on a valid fd, the traffic callback reports
// zero counters, and stop clears the session.
package com.corplink;

public abstract class Tgw {
    public interface LogCallback {
        void log(int level, String message);
    }

    public interface TrafficStatusCallback {
        void onTraffic(long sendBytes, long receiveBytes);
    }

    public interface EventCallback {
        void onEvent(String content);
    }

    public interface ProtectCallback {
        boolean protect(int fd);
    }

    public interface DeviceSigner {
        byte[] sign(byte[] authInput, int keyIndex);
    }

    private static int tunFd = -1;
    private static boolean running;
    private static String serversJson;
    private static String routingPolicyJson;
    private static String jwt;
    private static String settingJson;
    private static String physicalInterface;
    private static String[] localDns = new String[0];
    private static String[] excludeDomains = new String[0];
    private static boolean dpopEnabled;
    private static DeviceSigner deviceSigner;
    private static LogCallback logCallback;
    private static TrafficStatusCallback trafficCallback;
    private static EventCallback eventCallback;
    private static ProtectCallback protectCallback;

    private static void log(int level, String message) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.log(level, "[tgw-standin] " + message);
        }
    }

    private static void event(String content) {
        EventCallback callback = eventCallback;
        if (callback != null) {
            callback.onEvent(content);
        }
    }

    /** 0 when started; -1 for an invalid fd or when already running. */
    public static synchronized int run(int fd, boolean ipv4Only, int mtu, int logLevel, int flags) {
        if (fd < 0 || running) {
            return -1;
        }
        tunFd = fd;
        running = true;
        log(3, "run fd=" + fd + " mtu=" + mtu);
        event("{\"event\":\"tgw_run\",\"mtu\":" + mtu + "}");
        return 0;
    }

    public static synchronized int stop() {
        boolean wasRunning = running;
        running = false;
        tunFd = -1;
        jwt = null;
        serversJson = null;
        routingPolicyJson = null;
        TrafficStatusCallback callback = trafficCallback;
        if (wasRunning && callback != null) {
            callback.onTraffic(0, 0);
        }
        return 0;
    }

    public static synchronized int updateServers(String json) {
        if (json == null || json.isEmpty()) {
            return -1;
        }
        serversJson = json;
        return 0;
    }

    public static synchronized int updateRoutingPolicy(String json) {
        routingPolicyJson = json;
        return 0;
    }

    public static synchronized int updateJwt(String token) {
        if (token == null || token.isEmpty()) {
            return -1;
        }
        jwt = token;
        TrafficStatusCallback callback = trafficCallback;
        if (running && callback != null) {
            callback.onTraffic(0, 0);
        }
        return 0;
    }

    public static synchronized int updatePhysicalInterface(String name) {
        physicalInterface = name;
        return 0;
    }

    public static synchronized int updateLocalDns(String[] dns) {
        localDns = dns == null ? new String[0] : dns.clone();
        return 0;
    }

    public static synchronized int updateExcludeDomains(String[] domains) {
        excludeDomains = domains == null ? new String[0] : domains.clone();
        return 0;
    }

    public static synchronized int updateTGWSetting(String json) {
        settingJson = json;
        return 0;
    }

    public static synchronized int notifySpeedTest() {
        return running ? 0 : -1;
    }

    public static synchronized int setLogCallback(int level, LogCallback callback) {
        logCallback = callback;
        return 0;
    }

    public static synchronized int clearLogCallback() {
        logCallback = null;
        return 0;
    }

    public static synchronized int setTrafficStatusCallback(int intervalSeconds, TrafficStatusCallback callback) {
        trafficCallback = callback;
        return 0;
    }

    public static synchronized int clearTrafficStatusCallback() {
        trafficCallback = null;
        return 0;
    }

    public static synchronized int setEventCallback(String traceId, EventCallback callback) {
        eventCallback = callback;
        return 0;
    }

    public static synchronized int clearEventCallback() {
        eventCallback = null;
        return 0;
    }

    public static synchronized int setProtectCallback(ProtectCallback callback) {
        protectCallback = callback;
        return 0;
    }

    public static synchronized int clearProtectCallback() {
        protectCallback = null;
        return 0;
    }

    public static synchronized int registerDeviceSigner(DeviceSigner signer) {
        deviceSigner = signer;
        return signer == null ? -1 : 0;
    }

    public static synchronized int unregisterDeviceSigner() {
        deviceSigner = null;
        dpopEnabled = false;
        return 0;
    }

    public static synchronized int setDpopEnabled(boolean enabled, int keyIndex) {
        if (enabled && deviceSigner == null) {
            return -1;
        }
        dpopEnabled = enabled;
        return 0;
    }
}
