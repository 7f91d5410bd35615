/*
 * Stand-in for the static facade of the app's WireGuard tunnel library (a native library that
 * can't be had here). Members are those the app calls, with the types its callers need.
 *
 * The tunnel part is a plain stand-in: it keeps the state the app hands it (interface, mode, DNS,
 * peer), checks what it is given (keys, endpoint, addresses, ports) and answers false or an error
 * text where that is wrong, and carries no traffic. The handshake is the key agreement of the
 * local private key with the server's public key (X25519), done locally without sending anything;
 * after it the tunnel "sends" a keepalive at the keepalive interval, which the peer answers, and
 * re-handshakes every two minutes as WireGuard does; the byte counters and the rates (bytes of the
 * last second, the figures the app shows per second) follow those messages only.
 *
 * The utility functions do their work for real: key generation, AES-CBC encryption, the HTTP
 * sign-key derivation, DNS lookup, the TAI64N timestamp.
 */
package wireguard;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.math.ec.rfc7748.X25519;

public final class Wireguard {
    /** WireGuard message sizes (bytes): handshake initiation, handshake response, keepalive. */
    private static final int INITIATION_SIZE = 148;
    private static final int RESPONSE_SIZE = 92;
    private static final int KEEPALIVE_SIZE = 32;
    /** WireGuard re-keys a session after two minutes. */
    private static final long REKEY_AFTER_MS = 120_000L;
    /** TAI64 label of the Unix epoch, as WireGuard writes it. */
    private static final long TAI64_EPOCH = 0x400000000000000aL;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Key that the app and its server share for the "n_password" field: 32 hex characters (an
     * AES-256 key), derived once from this label.
     */
    private static final String FIXED_KEY_LABEL = "Secure Access/n_password/aes-256-cbc/v1";

    private static final Object LOCK = new Object();

    // interface (tunnelInit/startup)
    private static String tunName;
    private static long tunFd = -1;
    private static SocketProtector protector;
    private static LogWriter logWriter;
    private static boolean started;
    // configMode / updateLocalDns
    private static boolean modeSet;
    private static String localDns = "";
    // peer (configSet)
    private static boolean configured;
    private static byte[] localPrivateKey;
    private static byte[] serverPublicKey;
    private static long keepaliveMs;
    private static long netType; // 0 UDP, 1 TCP
    private static boolean handshakeSent;
    private static long handshakeSentAt;
    private static boolean handshakeDone;
    private static long handshakeDoneAt;
    private static long lastKeepaliveAt;
    private static long lastRxAt;
    private static long txBytes;
    private static long rxBytes;
    /** The last messages each way: {time, size}. */
    private static final ArrayDeque<long[]> txPackets = new ArrayDeque<>();
    private static final ArrayDeque<long[]> rxPackets = new ArrayDeque<>();
    // target-access monitor
    private static MetricReporter metricReporter;
    private static String targetAccessConfig;
    private static long targetAccessIntervalSeconds;

    private Wireguard() {
    }

    // ---------------------------------------------------------------- tunnel life

    /** Takes the TUN interface: false for an empty name, a negative descriptor or no host. */
    public static boolean tunnelInit(String name, long fd, SocketProtector tunProtector, LogWriter writer) {
        synchronized (LOCK) {
            if (name == null || name.isEmpty() || fd < 0 || tunProtector == null) {
                return false;
            }
            resetLocked();
            tunName = name;
            tunFd = fd;
            protector = tunProtector;
            logWriter = writer;
            log("(" + name + ") tunnel init, fd=" + fd);
            return true;
        }
    }

    /** Starts the device; false when tunnelInit has not run or it already started. */
    public static boolean startup() {
        synchronized (LOCK) {
            if (protector == null || started) {
                return false;
            }
            started = true;
            log("(" + tunName + ") device up");
            return true;
        }
    }

    /**
     * Sets the routing mode and the DNS the tunnel uses: domainSplit is the ";"-separated domains
     * resolved through the tunnel (the node's vpn_dns_domain_split), the DNS servers are IP
     * addresses. False when the device is not up, the mode is negative, a port is out of range or a
     * DNS server entry (";"-separated) is not an IP address.
     */
    public static boolean configMode(long mode, String domainSplit, long dnsListenPort, String localDnsServer,
                                     long localDnsPort, String dynamicDomainSplit, String dynamicDomainSplitV6,
                                     String dynamicDomainSplitWildcard, String dynamicSuffixWildcardDomain,
                                     String centralDns, String ipNats, String dynamicDomain, String tunnelDns,
                                     String localAddr, long exportId, String userId) {
        synchronized (LOCK) {
            if (!started || mode < 0 || !isPort(dnsListenPort) || !isPort(localDnsPort)
                    || !isIpList(localDnsServer) || !isIpList(tunnelDns)) {
                log("(" + tunName + ") config mode rejected, mode=" + mode);
                return false;
            }
            modeSet = true;
            localDns = localDnsServer == null ? "" : localDnsServer;
            log("(" + tunName + ") mode=" + mode + " domains=" + domainSplit + " localDns=" + localDns
                    + " localAddr=" + localAddr);
            return true;
        }
    }

    /**
     * Configures the peer and runs the handshake. False when the device is not up, a key is not a
     * 32-byte key (hex or base64), the endpoint is not host:port, the local port is out of range
     * or the key agreement fails.
     */
    public static boolean configSet(String privateKey, long localPort, String peerPublicKey, String presharedKey,
                                    String endpoint, long persistentKeepalive, long protocolMode, long option,
                                    String identifierVersion, boolean protocolDetectEnable, String clientTag) {
        synchronized (LOCK) {
            byte[] priv = decodeKey(privateKey);
            byte[] pub = decodeKey(peerPublicKey);
            boolean pskOk = presharedKey == null || presharedKey.isEmpty() || decodeKey(presharedKey) != null;
            if (!started || priv == null || pub == null || !pskOk || localPort < 0 || localPort > 65535
                    || !isEndpoint(endpoint) || persistentKeepalive < 0) {
                log("(" + tunName + ") peer config rejected, endpoint=" + endpoint);
                return false;
            }
            localPrivateKey = priv;
            serverPublicKey = pub;
            keepaliveMs = persistentKeepalive * 1000L;
            netType = protocolMode == 1 ? 1 : 0;
            configured = true;
            log("(" + tunName + ") peer endpoint=" + endpoint + " protocolMode=" + protocolMode
                    + " detect=" + protocolDetectEnable + " identifierVer=" + identifierVersion);
            if (!handshakeLocked(System.currentTimeMillis())) {
                configured = false;
                return false;
            }
            return true;
        }
    }

    public static void shutdown() {
        synchronized (LOCK) {
            if (tunName != null) {
                log("(" + tunName + ") device down");
            }
            resetLocked();
        }
    }

    /** Changes the tunnel's local DNS server; false when no tunnel is up or the values are invalid. */
    public static boolean updateLocalDns(String dns, long port) {
        synchronized (LOCK) {
            if (!started || !modeSet || dns == null || dns.isEmpty() || !isIpList(dns) || !isPort(port)) {
                return false;
            }
            localDns = dns;
            log("(" + tunName + ") local dns=" + dns + ":" + port);
            return true;
        }
    }

    public static String getVpnLocalDns() {
        synchronized (LOCK) {
            return localDns;
        }
    }

    // ---------------------------------------------------------------- transport and handshake

    /** 0 for UDP, 1 for TCP. */
    public static long getVpnNetType() {
        synchronized (LOCK) {
            return netType;
        }
    }

    /** "0" on success, otherwise the reason. */
    public static String switchToTcp() {
        return switchTransport(1);
    }

    /** "0" on success, otherwise the reason. */
    public static String switchToUdp() {
        return switchTransport(0);
    }

    public static void reHandshake() {
        synchronized (LOCK) {
            if (configured) {
                handshakeLocked(System.currentTimeMillis());
            }
        }
    }

    /** "send|sendTime|complete|completeTime" (flags 1/0, times in ms); empty before any peer. */
    public static String getHandshakeStat() {
        synchronized (LOCK) {
            if (!configured && !handshakeSent) {
                return "";
            }
            advanceLocked(System.currentTimeMillis());
            return (handshakeSent ? 1 : 0) + "|" + handshakeSentAt + "|" + (handshakeDone ? 1 : 0) + "|"
                    + handshakeDoneAt;
        }
    }

    /** True when no session is up. */
    public static boolean isBreak() {
        synchronized (LOCK) {
            return !configured || !handshakeDone;
        }
    }

    public static void checkMetrics() {
        synchronized (LOCK) {
            if (!configured) {
                return;
            }
            advanceLocked(System.currentTimeMillis());
            log("(" + tunName + ") metrics tx=" + txBytes + " rx=" + rxBytes + " proto=" + netType);
        }
    }

    /** Time (ms) of the last received message, 0 when nothing has been received. */
    public static long getVpnLastRxTimestamp() {
        synchronized (LOCK) {
            advanceLocked(System.currentTimeMillis());
            return lastRxAt;
        }
    }

    public static long getVpnSendBytes() {
        synchronized (LOCK) {
            advanceLocked(System.currentTimeMillis());
            return txBytes;
        }
    }

    public static long getVpnReceiveBytes() {
        synchronized (LOCK) {
            advanceLocked(System.currentTimeMillis());
            return rxBytes;
        }
    }

    /** Bytes sent in the last second. */
    public static long getVpnSendQps() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            advanceLocked(now);
            return countSince(txPackets, now - 1000L);
        }
    }

    /** Bytes received in the last second. */
    public static long getVpnReceiveQps() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            advanceLocked(now);
            return countSince(rxPackets, now - 1000L);
        }
    }

    // ---------------------------------------------------------------- target-access monitor

    public static void setMetricReporter(MetricReporter reporter) {
        synchronized (LOCK) {
            metricReporter = reporter;
        }
    }

    /**
     * Starts the target-access monitor with this config and interval. The stand-in carries no
     * traffic, so no target is ever accessed and the reporter hears no event.
     */
    public static void setTargetAccessConfig(String config, long intervalSeconds) {
        if (intervalSeconds <= 0) {
            throw new IllegalArgumentException("interval must be positive: " + intervalSeconds);
        }
        synchronized (LOCK) {
            targetAccessConfig = config;
            targetAccessIntervalSeconds = intervalSeconds;
            log("target access monitor on, interval=" + intervalSeconds + "s, reporter="
                    + (metricReporter != null));
        }
    }

    public static void stopTargetAccessMonitor() {
        synchronized (LOCK) {
            if (targetAccessConfig != null) {
                log("target access monitor off");
            }
            targetAccessConfig = null;
            targetAccessIntervalSeconds = 0;
        }
    }

    // ---------------------------------------------------------------- utilities (real work)

    /** Resolves a domain through the system resolver: its addresses joined by ";", or "" if none. */
    public static String dnsNslookup(String domain) {
        if (domain == null || domain.trim().isEmpty()) {
            return "";
        }
        try {
            Set<String> addresses = new LinkedHashSet<>();
            for (InetAddress address : InetAddress.getAllByName(domain.trim())) {
                addresses.add(address.getHostAddress());
            }
            return String.join(";", addresses);
        } catch (Exception e) {
            return "";
        }
    }

    /** The current time as a TAI64N label: 12 bytes (seconds, nanoseconds), as lowercase hex. */
    public static String getTAI64NTimestamp() {
        long millis = System.currentTimeMillis();
        long nanos = System.nanoTime() % 1_000_000L;
        ByteBuffer buffer = ByteBuffer.allocate(12);
        buffer.putLong(TAI64_EPOCH + Math.floorDiv(millis, 1000L));
        buffer.putInt((int) (Math.floorMod(millis, 1000L) * 1_000_000L + Math.abs(nanos)));
        return toHex(buffer.array());
    }

    /** A new Curve25519 private key (clamped), base64 as WireGuard writes keys. */
    public static String generatePrivateKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        key[0] &= (byte) 248;
        key[31] &= 127;
        key[31] |= 64;
        return Base64.getEncoder().encodeToString(key);
    }

    /** The key the app and its server share for encrypting "n_password" (see FIXED_KEY_LABEL). */
    public static String generateFixedString() {
        return toHex(sha256(FIXED_KEY_LABEL.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
    }

    /**
     * AES-CBC with PKCS#7 padding under the key's UTF-8 bytes (16, 24 or 32 of them) and a random
     * IV: base64 of IV followed by the ciphertext. "" when the key is not a valid AES key.
     */
    public static String encryptByAesCbc(String key, String plainText) {
        if (key == null || plainText == null) {
            return "";
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The HTTP request-signing key of this device: HMAC-SHA256 keyed with SHA-256(activate code)
     * over the device id, base64 (no line breaks). The server derives the same key.
     */
    public static String generateHttpSignKey(String activateCode, String deviceId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] code = (activateCode == null ? "" : activateCode).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(sha256(code), "HmacSHA256"));
            byte[] key = mac.doFinal((deviceId == null ? "" : deviceId).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(key);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    // ---------------------------------------------------------------- internals

    private static String switchTransport(long type) {
        synchronized (LOCK) {
            if (!configured) {
                return "tunnel not configured";
            }
            netType = type;
            log("(" + tunName + ") transport -> " + (type == 1 ? "tcp" : "udp"));
            return handshakeLocked(System.currentTimeMillis()) ? "0" : "handshake failed";
        }
    }

    /** Handshake initiation and response: the X25519 agreement of the two keys must not be zero. */
    private static boolean handshakeLocked(long now) {
        handshakeSent = true;
        handshakeSentAt = now;
        handshakeDone = false;
        packet(txPackets, now, INITIATION_SIZE, true);
        byte[] shared = new byte[32];
        if (!X25519.calculateAgreement(localPrivateKey, 0, serverPublicKey, 0, shared, 0)) {
            log("(" + tunName + ") handshake failed: bad peer key");
            return false;
        }
        handshakeDone = true;
        handshakeDoneAt = now;
        lastKeepaliveAt = now;
        packet(rxPackets, now, RESPONSE_SIZE, false);
        log("(" + tunName + ") handshake complete");
        return true;
    }

    /** Plays the keepalives and re-keys that fall between the last call and now. */
    private static void advanceLocked(long now) {
        if (!configured || !handshakeDone) {
            return;
        }
        while (now - handshakeDoneAt >= REKEY_AFTER_MS) {
            if (!handshakeLocked(handshakeDoneAt + REKEY_AFTER_MS)) {
                return;
            }
        }
        if (keepaliveMs > 0) {
            while (now - lastKeepaliveAt >= keepaliveMs) {
                lastKeepaliveAt += keepaliveMs;
                packet(txPackets, lastKeepaliveAt, KEEPALIVE_SIZE, true);
                packet(rxPackets, lastKeepaliveAt, KEEPALIVE_SIZE, false);
            }
        }
    }

    private static void packet(ArrayDeque<long[]> times, long at, int size, boolean sent) {
        if (sent) {
            txBytes += size;
        } else {
            rxBytes += size;
            lastRxAt = Math.max(lastRxAt, at);
        }
        times.addLast(new long[] {at, size});
        while (times.size() > 64) {
            times.removeFirst();
        }
    }

    private static long countSince(ArrayDeque<long[]> times, long since) {
        long bytes = 0;
        for (long[] t : times) {
            if (t[0] > since) {
                bytes += t[1];
            }
        }
        return bytes;
    }

    private static void resetLocked() {
        tunName = null;
        tunFd = -1;
        protector = null;
        logWriter = null;
        started = false;
        modeSet = false;
        localDns = "";
        configured = false;
        localPrivateKey = null;
        serverPublicKey = null;
        keepaliveMs = 0;
        netType = 0;
        handshakeSent = false;
        handshakeSentAt = 0;
        handshakeDone = false;
        handshakeDoneAt = 0;
        lastKeepaliveAt = 0;
        lastRxAt = 0;
        txBytes = 0;
        rxBytes = 0;
        txPackets.clear();
        rxPackets.clear();
    }

    private static void log(String message) {
        LogWriter writer = logWriter;
        if (writer != null) {
            try {
                writer.writeLog(message);
            } catch (RuntimeException ignored) {
                // a failing log sink does not stop the tunnel
            }
        }
    }

    /** A 32-byte key as 64 hex digits (as the app hands keys over) or as base64. */
    private static byte[] decodeKey(String key) {
        if (key == null) {
            return null;
        }
        String k = key.trim();
        if (k.matches("[0-9A-Fa-f]{64}")) {
            byte[] bytes = new byte[32];
            for (int i = 0; i < 32; i++) {
                bytes[i] = (byte) Integer.parseInt(k.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(k);
            return bytes.length == 32 ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isPort(long port) {
        return port > 0 && port <= 65535;
    }

    /** host:port or [v6]:port with a port in range. */
    private static boolean isEndpoint(String endpoint) {
        if (endpoint == null) {
            return false;
        }
        int colon = endpoint.lastIndexOf(':');
        if (colon <= 0) {
            return false;
        }
        String host = endpoint.substring(0, colon);
        if (host.startsWith("[")) {
            if (!host.endsWith("]") || !isIp(host.substring(1, host.length() - 1))) {
                return false;
            }
        } else if (host.indexOf(':') >= 0 || host.trim().isEmpty()) {
            return false;
        }
        try {
            return isPort(Long.parseLong(endpoint.substring(colon + 1)));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Empty, or IP addresses separated by ";" or ",". */
    private static boolean isIpList(String list) {
        if (list == null || list.trim().isEmpty()) {
            return true;
        }
        for (String part : list.split("[;,]")) {
            if (!part.trim().isEmpty() && !isIp(part.trim())) {
                return false;
            }
        }
        return true;
    }

    static boolean isIp(String s) {
        if (IPV4.matcher(s).matches()) {
            return true;
        }
        if (s.indexOf(':') < 0 || !s.matches("[0-9A-Fa-f:.]+")) {
            return false;
        }
        try {
            // a literal with ':' is parsed, never looked up
            InetAddress.getByName(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * A new P-256 key and a PKCS#10 request for it, subject CN=commonName, O=organization,
     * OU=unit, UID=deviceId: "csr PEM|private key PEM (PKCS#8)". The work is in ByodCerts.
     */
    public static String createCSR4BYOD(String commonName, String organization, String unit, String deviceId) throws Exception {
        return ByodCerts.createCsr(commonName, organization, unit, deviceId);
    }

    /**
     * The key (PEM from createCSR4BYOD) with the issued chain (PEM, leaf first) as a PKCS#12
     * with an empty password, in the seven '|' fields ByodCerts.p12Fields describes; the first is
     * the PKCS#12 in Base64.
     */
    public static String generateWifiP12Cert4BYOD(String privateKeyPem, String certChainPem) throws Exception {
        return ByodCerts.p12Fields(privateKeyPem, certChainPem);
    }
}
