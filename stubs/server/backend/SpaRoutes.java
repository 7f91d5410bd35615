/*
 * The SPA (single packet authorization) gateway of the back-end stand-in. Off until enable() is
 * called; then it listens for knocks on a UDP port of 127.0.0.1 (the port the activation answer
 * hands the app as spa_port, which the app keeps in "activate_spa_port") and keeps the HTTP API shut
 * to every request without a "knock-token" header naming an auth code that has knocked, except the
 * activation calls the app makes before it knows about SPA.
 *
 * Knocks are KnockBean messages (src/main/proto/knock.proto), one datagram each way. A detect is
 * answered with whether SPA is on and the MAC (algorithm and secret) an auth knock is signed with,
 * or code 10110710 when the device already holds an open knock. An auth knock is checked for real:
 * the MAC over "auth_code|timestamp|nonce|device_id", a timestamp within a minute, a nonce not seen
 * before, and an auth code the administrator issued (printed on enable). Needs the app's classes
 * (KnockBean) and protobuf-javalite on the class path, as under the Maven tests.
 */
package backend;

import backend.StandInServer.ApiError;

import com.bytedance.topgo.bean.protobuf.KnockBean;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SpaRoutes {
    /** Detect answer for a device whose knock is still open: no knock page needed. */
    static final int ALREADY_OPEN = 10110710;
    static final int KNOCK_REFUSED = 10110711;
    static final int KNOCK_INVALID = 10110712;
    static final String ALG = "HmacSHA256";
    /** What the app may call before it has learned about SPA from the activation answer. */
    private static final List<String> OPEN_PATHS = Arrays.asList("/api/match", "/api/corp/info");

    static final class SpaState {
        volatile DatagramSocket socket;
        final String secret;
        /** Auth codes the administrator handed out. */
        final Set<String> authCodes = ConcurrentHashMap.newKeySet();
        /** Auth codes that knocked successfully: the knock-token values the gateway lets through. */
        final Set<String> knocked = ConcurrentHashMap.newKeySet();
        final Set<String> openDevices = ConcurrentHashMap.newKeySet();
        final Set<String> nonces = ConcurrentHashMap.newKeySet();

        SpaState() {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            secret = HexFormat.of().formatHex(bytes);
        }
    }

    private static final Map<BackendState, SpaState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private SpaRoutes() {
    }

    static SpaState spa(BackendState st) {
        return STATES.computeIfAbsent(st, k -> new SpaState());
    }

    static boolean enabled(BackendState st) {
        return spa(st).socket != null;
    }

    /** The knock port as the activation answer hands it ("" while SPA is off). */
    static String port(BackendState st) {
        DatagramSocket socket = spa(st).socket;
        return socket == null ? "" : String.valueOf(socket.getLocalPort());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        s.filter(r -> {
            SpaState spa = spa(st);
            if (spa.socket == null || OPEN_PATHS.contains(r.path)) {
                return null;
            }
            String token = r.headers.getFirst("knock-token");
            if (token == null || !spa.knocked.contains(token)) {
                throw new ApiError(403, "the gateway is closed: knock first");
            }
            return null;
        });
    }

    /**
     * Turns SPA on: listens for knocks on 127.0.0.1:[port] (0 picks a free one) and issues
     * [authCode]. Returns the port.
     */
    public static int enable(StandInServer server, int port, String authCode) throws java.io.IOException {
        SpaState spa = spa(server.state);
        spa.authCodes.add(authCode);
        if (spa.socket == null) {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            spa.socket = socket;
            Thread listener = new Thread(() -> listen(spa, socket), "stand-in-spa-" + socket.getLocalPort());
            listener.setDaemon(true);
            listener.start();
        }
        System.out.println("stand-in: SPA knock port " + spa.socket.getLocalPort() + ", knock code '" + authCode + "'");
        return spa.socket.getLocalPort();
    }

    static void disable(BackendState st) {
        SpaState spa = spa(st);
        DatagramSocket socket = spa.socket;
        spa.socket = null;
        if (socket != null) {
            socket.close();
        }
    }

    private static void listen(SpaState spa, DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                KnockBean.response answer;
                try {
                    answer = answer(spa, KnockBean.request.parseFrom(Arrays.copyOf(buffer, packet.getLength())));
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    continue;
                }
                byte[] out = answer.toByteArray();
                socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (java.io.IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    static KnockBean.response answer(SpaState spa, KnockBean.request request) {
        if (request.getType() == KnockBean.request.Type.DETECT) {
            boolean open = spa.openDevices.contains(request.getDeviceId());
            return KnockBean.response.newBuilder()
                    .setCode(open ? ALREADY_OPEN : 0)
                    .setData(KnockBean.response.Data.newBuilder().setEnable(true)
                            .setAlgInfo(KnockBean.response.AlgInfo.newBuilder().setAlg(ALG).setSecret(spa.secret)))
                    .build();
        }
        long age = Math.abs(System.currentTimeMillis() / 1000 - request.getTimestamp());
        if (age > 60 || request.getNonce().isEmpty() || !spa.nonces.add(request.getNonce()) || !signatureMatches(spa, request)) {
            return refuse(KNOCK_INVALID, "knock rejected: bad signature, time or nonce");
        }
        if (!spa.authCodes.contains(request.getAuthCode())) {
            return refuse(KNOCK_REFUSED, "unknown knock code");
        }
        spa.knocked.add(request.getAuthCode());
        spa.openDevices.add(request.getDeviceId());
        return KnockBean.response.newBuilder().setCode(0)
                .setData(KnockBean.response.Data.newBuilder().setEnable(true)).build();
    }

    private static KnockBean.response refuse(int code, String message) {
        return KnockBean.response.newBuilder().setCode(code).setMessage(message)
                .setData(KnockBean.response.Data.newBuilder().setEnable(true)).build();
    }

    private static boolean signatureMatches(SpaState spa, KnockBean.request request) {
        try {
            Mac mac = Mac.getInstance(ALG);
            mac.init(new SecretKeySpec(spa.secret.getBytes(StandardCharsets.UTF_8), ALG));
            String input = request.getAuthCode() + "|" + request.getTimestamp() + "|" + request.getNonce() + "|" + request.getDeviceId();
            byte[] expected = mac.doFinal(input.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, request.getSign().toByteArray());
        } catch (Exception e) {
            return false;
        }
    }
}
