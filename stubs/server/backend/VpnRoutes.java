/*
 * The VPN part of the back-end stand-in. The company server's side: the WireGuard node list
 * (/api/vpn/list), the user's VPN access state, and the ZTNA control plane (setting, cluster list,
 * traffic config, connection update and status). The node side, which the stand-in plays too, so
 * every node it hands out is this server (127.0.0.1 and its port): /vpn/conn hands a device a
 * tunnel address and the node's key, /vpn/ping answers, /vpn/report takes connect and disconnect
 * reports, /vpn/export lists a cloud node's exports; Node A's WireGuard port answers speed-test and
 * protocol-detect pings (NodePing), Node B's does not. Nodes the company adds later
 * (of(server).addedNodes: name and type, "office" or "cloud") answer as Node A does. The
 * VPN licence the app checks (the setting's vpn_status) stays "not active": that answer is
 * Routes.setting's, and nothing here changes it.
 */
package backend;

import static backend.Routes.obj;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class VpnRoutes {
    /** What one stand-in (one BackendState) keeps for the VPN. */
    public static final class VpnState {
        /** The node's WireGuard key, Base64, made when the stand-in starts. */
        final String nodePublicKey = randomKey();
        final byte[] tokenKey = new byte[32];
        /** Tunnel address handed to each device key. */
        final Map<String, String> peers = new ConcurrentHashMap<>();
        final AtomicInteger nextHost = new AtomicInteger(2);
        /** Devices whose ZTNA connection is online, by device id. */
        final Map<String, String> ztnaOnline = new ConcurrentHashMap<>();
        /** Nodes the company set up after Node A and B, by name: their type. */
        public final Map<String, String> addedNodes = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
        /** The exports of the cloud nodes, by id: their name (the first is the default). */
        final Map<Integer, String> exports = new java.util.LinkedHashMap<>();

        VpnState() {
            new SecureRandom().nextBytes(tokenKey);
            exports.put(1, "Export East");
            exports.put(2, "Export West");
        }
    }

    private static final Map<BackendState, VpnState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Kick-task id a connection update carries when a disconnect was forced; none here. */
    private static final String NO_KICK = "";

    private VpnRoutes() {
    }

    static VpnState vpn(BackendState st) {
        return STATES.computeIfAbsent(st, k -> new VpnState());
    }

    public static VpnState of(StandInServer s) {
        return vpn(s.state);
    }

    /** Base64 of the raw public key of a fresh X25519 pair (the node's WireGuard key). */
    private static String randomKey() {
        try {
            byte[] encoded = java.security.KeyPairGenerator.getInstance("X25519").generateKeyPair().getPublic().getEncoded();
            return Base64.getEncoder().encodeToString(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StandInServer s) {
        BackendState st = s.state;

        // ---- company server: WireGuard ----
        s.route("GET", "/api/vpn/list", r -> {
            st.account(r);
            // Node A answers speed-test pings (NodePing); nothing listens on Node B's vpn_port.
            Map<String, Object> a = node(s, 1, "Node A", 2);
            Map<String, Object> b = node(s, 2, "Node B", 2);
            a.put("vpn_port", NodePing.port(s));
            b.put("vpn_port", freePort());
            List<Map<String, Object>> nodes = new java.util.ArrayList<>(Arrays.asList(a, b));
            synchronized (vpn(st).addedNodes) {
                vpn(st).addedNodes.forEach((name, type) -> {
                    Map<String, Object> added = node(s, nodes.size() + 1, name, 2);
                    added.put("type", type);
                    added.put("vpn_port", NodePing.port(s));
                    nodes.add(added);
                });
            }
            return nodes;
        });
        // The user's VPN access is not disabled (the company licence is a separate check).
        s.route("GET", "/api/vpn/conn/status", r -> {
            st.account(r);
            return obj("disabled", false, "expired_at", 0, "message", "");
        });

        // ---- node (this stand-in): WireGuard ----
        s.route("POST", "/vpn/conn", r -> {
            Account account = accountOfOtp(st, r.str("otp"));
            if (account == null) {
                // The node's "second verification needed" answer.
                throw new ApiError(20210002, "second verification required");
            }
            String publicKey = r.str("public_key");
            if (publicKey == null || publicKey.isEmpty()) {
                throw new ApiError(1001, "public_key missing");
            }
            VpnState vpn = vpn(st);
            String address = vpn.peers.computeIfAbsent(publicKey, k -> "10.86.0." + vpn.nextHost.getAndIncrement());
            String mode = r.str("mode") == null ? "split" : r.str("mode");
            st.record("/vpn/conn", r, account.userName);
            return obj("ip", address, "ipv6", "", "ip_mask", 32,
                    "public_key", vpn.nodePublicKey, "preshared_key", "",
                    "sign_token", signToken(vpn, account, publicKey), "identities", account.id,
                    "protocol_version", "2",
                    "setting", obj("vpn_mtu", 1400, "vpn_dns", "10.86.0.1", "vpn_dns_backup", "",
                            "vpn_dns_domain_split", Collections.singletonList("corp.example"),
                            "vpn_route_full", Collections.singletonList("0.0.0.0/0"),
                            "vpn_route_split", Collections.singletonList("10.86.0.0/16"),
                            "v6_route_split", Collections.emptyList(), "v6_route_full", Collections.emptyList(),
                            "mode", mode));
        });
        s.route("GET", "/vpn/ping", r -> obj("result", "pong"));
        s.route("GET", "/vpn/export", r -> {
            List<Object> exports = new java.util.ArrayList<>();
            vpn(st).exports.forEach((id, name) -> exports.add(obj("id", id, "name", name, "default", exports.isEmpty())));
            return obj("exports", exports);
        });
        s.route("POST", "/vpn/report", r -> {
            String publicKey = r.str("public_key");
            String type = r.str("type");
            if (publicKey == null || !vpn(st).peers.containsKey(publicKey)) {
                throw new ApiError(1000, "unknown peer");
            }
            st.record("/vpn/report", r, null);
            if ("101".equals(type)) {
                vpn(st).peers.remove(publicKey);
            }
            return obj("identities", "");
        });

        // ---- company server: ZTNA ----
        s.route("GET", "/api/network/v1/ztna/setting", r -> {
            st.account(r);
            return ztnaSetting();
        });
        s.route("GET", "/api/network/v1/ztna/cluster/list", r -> {
            st.account(r);
            // Gateway B listens on a port nothing holds, so a speed test cannot reach it.
            List<Object> clusters = Arrays.asList(obj("id", 1, "address", "127.0.0.1",
                    "port", s.port(), "internal_ip", "10.87.0.1", "public_key", vpn(st).nodePublicKey,
                    "type", "tgw", "encrypt", 1, "status", 1, "visible", 1,
                    "name_i18n", obj("default", "Gateway A", "en-US", "Gateway A", "zh-CN", "Gateway A")),
                    obj("id", 2, "address", "127.0.0.1", "port", freePort(), "internal_ip", "10.87.0.2",
                    "public_key", vpn(st).nodePublicKey, "type", "tgw", "encrypt", 1, "status", 1, "visible", 1,
                    "name_i18n", obj("default", "Gateway B", "en-US", "Gateway B", "zh-CN", "Gateway B")));
            return obj("total", clusters.size(), "ztna_clusters", clusters);
        });
        s.route("GET", "/api/network/v1/ztna/traffic/config", r -> {
            st.account(r);
            return obj("app_details", Collections.singletonList(obj("id", 1, "name", "Intranet",
                            "addresses", Collections.singletonList(obj("address_type", "ip",
                                    "address", Collections.singletonList("10.87.0.0/16"))))),
                    "policies", Collections.singletonList(obj("app_res_ids", Collections.singletonList(1),
                            "action", 1, "all_resources", false, "process_policy_ids", Collections.emptyList())),
                    "process_policies", Collections.emptyList());
        });
        // status 1 brings the device online (and hands it the gateway token), status 0 takes it off.
        s.route("POST", "/api/network/v1/ztna/conn/update", r -> {
            Account account = st.account(r);
            String deviceId = r.str("device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new ApiError(10220002, "device_id missing");
            }
            VpnState vpn = vpn(st);
            st.record("/api/network/v1/ztna/conn/update", r, account.userName);
            if ("1".equals(r.str("status"))) {
                vpn.ztnaOnline.put(deviceId, account.userName);
                r.setCookie("ztna-token", gatewayToken(vpn, account, deviceId));
            } else {
                vpn.ztnaOnline.remove(deviceId);
            }
            return Routes.success();
        });
        s.route("GET", "/api/network/v1/ztna/conn/status", r -> {
            st.account(r);
            return obj("expired_at", 0, "kick_task_id", NO_KICK, "reason", "");
        });
    }

    private static Map<String, Object> node(StandInServer s, int id, String name, int protocolMode) {
        return obj("id", id, "name", name, "type", "office", "icon", "", "ip", "127.0.0.1",
                "api_port", s.port(), "vpn_port", s.port(), "mode", 0, "protocol_mode", protocolMode,
                "timeout", 5, "support_reconnect", true, "exclude", false,
                "protocol_detect_enable", true, "protocol_bad_network_count", 3, "protocol_refresh_timeout_count", 6,
                "protocol_udp2tcp_timeout_count", 3, "protocol_tcp2udp_available_count", 3, "mtu_detect_enable", false,
                "dis_conn_idle_enable", false, "dis_conn_overtime_enable", false, "dis_conn_detect_enable", false);
    }

    private static int freePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> ztnaSetting() {
        return obj("proxy_enable", true, "default_vpn_mode", 0,
                "speed_test", obj("enable", false, "interval", 300),
                "client_rate_limit", obj());
    }

    /** The account whose corporate one-time password this is. */
    static Account accountOfOtp(BackendState st, String otp) {
        if (otp == null || otp.isEmpty()) {
            return null;
        }
        for (Account account : st.accounts.values()) {
            if (OtpRoutes.checkTotp(st, account, otp)) {
                return account;
            }
        }
        return null;
    }

    private static String signToken(VpnState vpn, Account account, String publicKey) {
        return sign(vpn, account.id + "." + publicKey);
    }

    /** A JWT-shaped token (HS256) naming the account and device, valid for a day. */
    private static String gatewayToken(VpnState vpn, Account account, String deviceId) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        long exp = System.currentTimeMillis() / 1000 + 86_400;
        String payload = b64.encodeToString(("{\"sub\":\"" + account.id + "\",\"dev\":\"" + deviceId
                + "\",\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + sign(vpn, header + "." + payload);
    }

    private static String sign(VpnState vpn, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(vpn.tokenKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
