// Stand-in for wireguard.Wireguard, the static facade of the native WireGuard engine (gomobile
// binding), which can't be had here. It keeps the configuration the app hands it (tunnel fd,
// mode, peer, endpoint, DNS), reports the states and counters the app reads (handshake record,
// tunnel type, byte counters) and carries no traffic: once a tunnel is configured and started its
// handshake counts as complete and the counters stay at zero. The helpers that make keys or
// encrypt use the JDK.
package wireguard;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class Wireguard {
    private static final SecureRandom random = new SecureRandom();

    private static String tunnelName;
    private static long tunFd = -1;
    private static SocketProtector protector;
    private static LogWriter logWriter;
    private static boolean started;
    private static long mode;
    private static String localDns = "";
    private static String endpoint;
    private static String peerPublicKey;
    /** 0 = UDP, 1 = TCP, as getVpnNetType reports it. */
    private static long netType;
    private static long handshakeSentAt;
    private static long handshakeDoneAt;
    private static MetricReporter metricReporter;
    private static String targetAccessConfig;

    private static void log(String line) {
        LogWriter writer = logWriter;
        if (writer != null) {
            writer.writeLog("[wg-standin] " + line);
        }
    }

    public static synchronized boolean tunnelInit(String name, long fd, SocketProtector tunProtector, LogWriter writer) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        tunnelName = name;
        tunFd = fd;
        protector = tunProtector;
        logWriter = writer;
        log("tunnelInit " + name + " fd=" + fd);
        return true;
    }

    public static synchronized boolean startup() {
        if (tunnelName == null) {
            return false;
        }
        started = true;
        log("startup " + tunnelName);
        return true;
    }

    public static synchronized void shutdown() {
        log("shutdown " + tunnelName);
        started = false;
        tunnelName = null;
        tunFd = -1;
        endpoint = null;
        peerPublicKey = null;
        handshakeSentAt = 0;
        handshakeDoneAt = 0;
        netType = 0;
    }

    public static synchronized boolean configMode(long vpnMode, String dnsServers, long dnsPort, String localDnsServer,
            long localDnsPort, String dynamicDomainSplit, String dynamicDomainSplitV6, String dynamicDomainSplitWildcard,
            String dynamicSuffixWildcardDomain, String centralDns, String ipNats, String dynamicDomain, String vpnDns,
            String localAddr, long exportId, String userId) {
        if (!started) {
            return false;
        }
        mode = vpnMode;
        localDns = localDnsServer == null ? "" : localDnsServer;
        log("configMode mode=" + vpnMode + " addr=" + localAddr);
        return true;
    }

    /**
     * Takes the peer. A tunnel with a peer key and an endpoint sends its handshake at once and,
     * as nothing here carries packets, counts it answered.
     */
    public static synchronized boolean configSet(String privateKey, long listenPort, String publicKey, String presharedKey,
            String peerEndpoint, long keepalive, long protocolMode, long version, String identifierVersion,
            boolean protocolDetect, String app) {
        if (!started || privateKey == null || privateKey.isEmpty() || publicKey == null || publicKey.isEmpty()
                || peerEndpoint == null || peerEndpoint.isEmpty()) {
            return false;
        }
        peerPublicKey = publicKey;
        endpoint = peerEndpoint;
        netType = protocolMode == 1 ? 1 : 0;
        handshakeSentAt = System.nanoTime();
        handshakeDoneAt = handshakeSentAt + 1;
        log("configSet endpoint=" + peerEndpoint);
        return true;
    }

    /** "sent|sentTime|complete|completeTime", the record HandshakeStatusBean.parse reads. */
    public static synchronized String getHandshakeStat() {
        boolean sent = handshakeSentAt != 0;
        boolean done = sent && started && handshakeDoneAt != 0;
        return (sent ? "1" : "0") + "|" + handshakeSentAt + "|" + (done ? "1" : "0") + "|" + handshakeDoneAt;
    }

    public static synchronized void reHandshake() {
        if (endpoint != null) {
            handshakeSentAt = System.nanoTime();
            handshakeDoneAt = handshakeSentAt + 1;
        }
    }

    public static synchronized long getVpnNetType() {
        return netType;
    }

    public static synchronized String switchToTcp() {
        if (!started) {
            return "not started";
        }
        netType = 1;
        return "0";
    }

    public static synchronized String switchToUdp() {
        if (!started) {
            return "not started";
        }
        netType = 0;
        return "0";
    }

    public static synchronized boolean isBreak() {
        return !started;
    }

    public static long getVpnSendBytes() {
        return 0;
    }

    public static long getVpnReceiveBytes() {
        return 0;
    }

    public static long getVpnSendQps() {
        return 0;
    }

    public static long getVpnReceiveQps() {
        return 0;
    }

    /** No packets pass, so nothing was ever received: 0, which the app reads as "now". */
    public static long getVpnLastRxTimestamp() {
        return 0;
    }

    public static void checkMetrics() {
    }

    public static synchronized String getVpnLocalDns() {
        return localDns;
    }

    public static synchronized boolean updateLocalDns(String dns, long port) {
        if (!started) {
            return false;
        }
        localDns = dns == null ? "" : dns;
        return true;
    }

    public static synchronized void setMetricReporter(MetricReporter reporter) {
        metricReporter = reporter;
    }

    public static synchronized void setTargetAccessConfig(String config, long interval) {
        targetAccessConfig = config;
    }

    public static synchronized void stopTargetAccessMonitor() {
        targetAccessConfig = null;
    }

    /** 12-byte TAI64N label: seconds since 1970 + 2^62, then nanoseconds, hex. */
    public static String getTAI64NTimestamp() {
        long now = System.currentTimeMillis();
        long seconds = (now / 1000) + 0x4000000000000000L;
        long nanos = (now % 1000) * 1_000_000L;
        return String.format("%016x%08x", seconds, nanos);
    }

    /** Address list of a host name, ";"-separated; "" when it does not resolve. */
    public static String dnsNslookup(String domain) {
        try {
            StringBuilder out = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (out.length() > 0) {
                    out.append(';');
                }
                out.append(address.getHostAddress());
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A random 32-byte key, Base64. */
    public static String generatePrivateKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        key[0] &= (byte) 248;
        key[31] = (byte) ((key[31] & 127) | 64);
        return Base64.getEncoder().encodeToString(key);
    }

    /** A random 16-character alphanumeric string (used as an AES key). */
    public static String generateFixedString() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            out.append(chars.charAt(random.nextInt(chars.length())));
        }
        return out.toString();
    }

    /** AES-128-CBC with the key's bytes as key and IV, PKCS#5 padding, Base64 out. */
    public static String encryptByAesCbc(String key, String text) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** A signing key derived from the activation code and device id (SHA-256, hex). */
    public static String generateHttpSignKey(String activateCode, String deviceId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((activateCode + ":" + deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
