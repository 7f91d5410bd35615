/*
 * The one-time password endpoints of the back-end stand-in. Each account gets a random TOTP secret
 * (Base32, 20 bytes) the first time it is asked for; GET /api/otp hands the signed-in user their
 * default OTP as sign-in does (url, need_verify, timestamp in seconds). The server's clock reaches
 * the app through the Date header of every answer (GET /api/time is Routes'). checkTotp is the
 * server side of an "otp" second factor: RFC 6238 with SHA1, 6 digits, 30 s, one step either side.
 */
package backend;

import backend.BackendState.Account;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class OtpRoutes {
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final Map<BackendState, Map<String, byte[]>> SECRETS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Whether the stand-in asks the app to verify the user before it shows the default codes. */
    static volatile boolean needVerify = false;

    private OtpRoutes() {
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        s.route("GET", "/api/otp", r -> Routes.obj("url", otpUrl(st, st.account(r)), "need_verify", needVerify,
                "timestamp", System.currentTimeMillis() / 1000));
    }

    static byte[] secretOf(BackendState st, Account account) {
        return SECRETS.computeIfAbsent(st, k -> new ConcurrentHashMap<>()).computeIfAbsent(account.userName, k -> {
            byte[] secret = new byte[20];
            RANDOM.nextBytes(secret);
            return secret;
        });
    }

    static String otpUrl(BackendState st, Account account) {
        String issuer = URLEncoder.encode(st.companyName, StandardCharsets.UTF_8).replace("+", "%20");
        String user = URLEncoder.encode(account.userName, StandardCharsets.UTF_8);
        return "otpauth://totp/" + issuer + ":" + user + "?secret=" + base32(secretOf(st, account)) + "&issuer=" + issuer;
    }

    static boolean checkTotp(BackendState st, Account account, String code) {
        long step = System.currentTimeMillis() / 1000 / 30;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(secretOf(st, account), s).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String totp(byte[] secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base32(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                out.append(BASE32.charAt((buffer >> bits) & 31));
            }
        }
        if (bits > 0) {
            out.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        }
        return out.toString();
    }
}
