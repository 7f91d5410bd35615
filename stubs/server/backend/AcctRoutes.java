/*
 * The stand-in's account endpoints (acct): the account log (paged by limit/offset, newest first),
 * the company's alarm numbers (vCards), MFA push requests the app can approve or reject, web/PC
 * sign-ins the phone approves by scanning (token/server, verify/v2, cancel), and sign-ins of this
 * phone by scanning a code a signed-in computer shows (mobile_auth scan + polling check), and the
 * change of the account's mobile number (a code sent to the new number, then the number taken).
 *
 * Their state is per server (AcctRoutes.of(server)); what a computer or the administrator does
 * (raise a push, open a PC sign-in, confirm a phone sign-in on the computer, add alarm numbers) is
 * done through State's methods, as the stand-in has no computer or admin console of its own.
 * Registered after Routes, so these answers replace Routes' empty ones for the same paths.
 */
package backend;

import static backend.Routes.obj;
import static backend.Routes.success;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Request;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AcctRoutes {
    static final int NO_SUCH_PUSH = 10220002;
    static final int NO_SUCH_TOKEN = 10240001;
    static final int BAD_CSRF = 10240002;
    static final int TOKEN_USED = 10240003;

    /** An MFA push request waiting for the user's answer. */
    public static final class Push {
        public final String messageId;
        public final String user;
        public final String scene;
        public final long expiredAt;
        public final String title;
        public final String device;
        public final String ip;
        /** null while waiting; then "confirm" or "cancel". */
        public volatile String answer;

        Push(String messageId, String user, String scene, long expiredAt, String title, String device, String ip) {
            this.messageId = messageId;
            this.user = user;
            this.scene = scene;
            this.expiredAt = expiredAt;
            this.title = title;
            this.device = device;
            this.ip = ip;
        }
    }

    /** A sign-in of a web page or computer waiting for a signed-in phone to approve it by scanning. */
    public static final class PcLogin {
        public final String token;
        public volatile String csrf;
        /** "waiting", "confirmed" or "canceled". */
        public volatile String status = "waiting";
        /** Who approved it. */
        public volatile String user;

        PcLogin(String token) {
            this.token = token;
        }
    }

    /** A sign-in of this phone by scanning the code a signed-in computer shows. */
    public static final class MobileAuth {
        public final String token;
        public final String user;
        public final String corpCode;
        /** Handed to the phone when it scans; it polls with it. */
        public volatile String scanToken;
        /** "shown", "scanned", "confirmed" or "canceled". */
        public volatile String status = "shown";

        MobileAuth(String token, String user, String corpCode) {
            this.token = token;
            this.user = user;
            this.corpCode = corpCode;
        }
    }

    public static final class State {
        private final SecureRandom random = new SecureRandom();
        /** Account log entries per user, oldest first. */
        public final Map<String, List<Map<String, Object>>> logs = new ConcurrentHashMap<>();
        /** The company's alarm contacts: name -> vCard. */
        public final Map<String, String> alarmContacts = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
        public final List<Push> pushes = new CopyOnWriteArrayList<>();
        public final Map<String, PcLogin> pcLogins = new ConcurrentHashMap<>();
        public final Map<String, MobileAuth> mobileAuths = new ConcurrentHashMap<>();
        /** The new mobile number each user was sent a code for (the code: BackendState.sentCodes "user/new_mobile"). */
        public final Map<String, String> newMobiles = new ConcurrentHashMap<>();

        String token() {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            return HexFormat.of().formatHex(bytes);
        }

        /** Adds an entry to [user]'s account log. */
        public void log(String user, String module, String message, String ip, String userAgent) {
            Map<String, Object> entry = obj("module", module, "message", message, "ip", ip, "user_agent", userAgent,
                    "created_at", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now()));
            logs.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(entry);
        }

        /** A sign-in elsewhere asks [user] to approve it; expires after [ttlSeconds]. */
        public Push raisePush(String user, String scene, String title, String device, String ip, long ttlSeconds) {
            Push push = new Push(token(), user, scene, Instant.now().getEpochSecond() + ttlSeconds, title, device, ip);
            pushes.add(push);
            return push;
        }

        /** A web page or computer shows a code to sign in with; returns its token. */
        public String openPcLogin() {
            PcLogin login = new PcLogin(token());
            pcLogins.put(login.token, login);
            return login.token;
        }

        /** A computer signed in as [user] shows a code this phone can sign in with; returns its token. */
        public String showMobileAuth(String user, String corpCode) {
            MobileAuth auth = new MobileAuth(token(), user, corpCode);
            mobileAuths.put(auth.token, auth);
            return auth.token;
        }

        /** The user at the computer answers the phone's scan: true confirms, false refuses. */
        public void answerMobileAuth(String token, boolean confirm) {
            MobileAuth auth = mobileAuths.get(token);
            if (auth != null && "scanned".equals(auth.status)) {
                auth.status = confirm ? "confirmed" : "canceled";
            }
        }
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private AcctRoutes() {
    }

    public static State of(StandInServer server) {
        return STATES.computeIfAbsent(server, s -> new State());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        State acct = of(s);

        // ---- account log ----
        s.route("GET", "/api/log/list", r -> {
            Account account = st.account(r);
            List<Map<String, Object>> all = new ArrayList<>(acct.logs.getOrDefault(account.userName, Collections.emptyList()));
            Collections.reverse(all);
            int limit = intOf(r.query.get("limit"), 20);
            int offset = Math.max(0, intOf(r.query.get("offset"), 0));
            List<Map<String, Object>> page = offset >= all.size() ? Collections.emptyList()
                    : all.subList(offset, Math.min(all.size(), offset + Math.max(0, limit)));
            return obj("count", all.size(), "items", page);
        });

        // ---- change of mobile number ----
        s.route("POST", "/api/mobile/change/code/send", r -> {
            Account account = st.account(r);
            String mobile = r.str("account");
            if (mobile == null || mobile.isBlank()) {
                throw new ApiError(10230001, "mobile number required");
            }
            acct.newMobiles.put(account.userName, mobile.trim());
            st.sendCode(account.userName, "new_mobile");
            return obj("result", "success", "mobile", Routes.mask(mobile.trim()));
        });
        s.route("POST", "/api/mobile/change", r -> {
            Account account = st.account(r);
            String mobile = acct.newMobiles.get(account.userName);
            if (mobile == null || !mobile.equals(r.str("identity")) || !st.checkCode(account.userName, "new_mobile", r.str("code"))) {
                throw new ApiError(10220001, "wrong verification code");
            }
            acct.newMobiles.remove(account.userName);
            account.mobile = mobile;
            acct.log(account.userName, "mobile", "mobile number changed", "", "");
            return obj("result", "success");
        });

        // ---- alarm numbers ----
        s.route("GET", "/api/alarm/number", r -> {
            st.account(r);
            List<Object> contacts = new ArrayList<>();
            int i = 0;
            synchronized (acct.alarmContacts) {
                for (Map.Entry<String, String> e : acct.alarmContacts.entrySet()) {
                    contacts.add(obj("key", "alarm-" + (++i), "name", e.getKey(), "vcf_data", e.getValue(), "version", 1));
                }
            }
            return obj("contacts", contacts);
        });

        // ---- MFA push approval ----
        s.route("GET", "/api/mfa/push/info", r -> {
            Account account = st.account(r);
            long now = Instant.now().getEpochSecond();
            List<Object> list = new ArrayList<>();
            for (Push p : acct.pushes) {
                if (p.user.equals(account.userName) && p.answer == null && p.expiredAt > now) {
                    list.add(obj("message_id", p.messageId, "expired_at", p.expiredAt, "scene", p.scene, "title", p.title,
                            "content", "", "source_device_name", p.device, "source_ip", p.ip));
                }
            }
            return list;
        });
        s.route("POST", "/api/mfa/push/result", r -> {
            Account account = st.account(r);
            String id = r.str("message_id");
            for (Push p : acct.pushes) {
                if (p.messageId.equals(id) && p.user.equals(account.userName)) {
                    if (p.answer != null || p.expiredAt <= Instant.now().getEpochSecond()) {
                        throw new ApiError(NO_SUCH_PUSH, "this request was already answered or has expired");
                    }
                    p.answer = "confirm".equals(r.str("check_result")) ? "confirm" : "cancel";
                    acct.log(account.userName, "mfa", "push request " + p.answer + "ed: " + p.title, p.ip, p.device);
                    return success();
                }
            }
            throw new ApiError(NO_SUCH_PUSH, "no such push request: " + id);
        });

        // ---- approve a web/PC sign-in by scanning its code ----
        s.route("POST", "/api/token/server", r -> {
            st.account(r);
            PcLogin login = pcLogin(acct, r.str("token"));
            login.csrf = acct.token();
            return obj("token", login.csrf);
        });
        s.route("POST", "/api/token/verify/v2", r -> {
            Account account = st.account(r);
            PcLogin login = answerable(acct, r);
            login.status = "confirmed";
            login.user = account.userName;
            acct.log(account.userName, "login", "signed in on a computer by scanning", String.valueOf(r.str("current_ip")), "web");
            return success();
        });
        s.route("POST", "/api/token/cancel", r -> {
            st.account(r);
            answerable(acct, r).status = "canceled";
            return success();
        });

        // ---- sign this phone in by scanning a signed-in computer's code ----
        s.route("POST", "/api/v2/login/mobile_auth/scan", r -> {
            MobileAuth auth = acct.mobileAuths.get(String.valueOf(r.str("token")));
            if (auth == null || !"shown".equals(auth.status)) {
                throw new ApiError(NO_SUCH_TOKEN, "this code is no longer valid");
            }
            auth.scanToken = acct.token();
            auth.status = "scanned";
            return obj("token", auth.scanToken);
        });
        s.route("POST", "/api/v2/login/mobile_auth/check", r -> {
            String scanToken = String.valueOf(r.str("token"));
            for (MobileAuth auth : acct.mobileAuths.values()) {
                if (scanToken.equals(auth.scanToken)) {
                    switch (auth.status) {
                        case "confirmed":
                            Account account = st.accounts.get(auth.user);
                            auth.status = "used";
                            r.setCookie(BackendState.SESSION_COOKIE, st.newSession(account));
                            acct.log(account.userName, "login", "signed in on a phone by scanning", "", "mobile");
                            return obj("result", "success", "next", obj("action", "GoToLink", "link", ""));
                        case "canceled":
                            return obj("result", "cancel");
                        case "scanned":
                            return obj("result", "waiting");
                        default:
                            throw new ApiError(TOKEN_USED, "this code was already used");
                    }
                }
            }
            throw new ApiError(NO_SUCH_TOKEN, "this code is no longer valid");
        });
    }

    private static PcLogin pcLogin(State acct, String token) {
        PcLogin login = token == null ? null : acct.pcLogins.get(token);
        if (login == null) {
            throw new ApiError(NO_SUCH_TOKEN, "this code is no longer valid");
        }
        return login;
    }

    /** A waiting PC sign-in whose CSRF token the request carries. */
    private static PcLogin answerable(State acct, Request r) {
        PcLogin login = pcLogin(acct, r.str("token"));
        if (login.csrf == null || !login.csrf.equals(r.str("csrf-token"))) {
            throw new ApiError(BAD_CSRF, "the sign-in request could not be checked");
        }
        if (!"waiting".equals(login.status)) {
            throw new ApiError(TOKEN_USED, "this sign-in was already answered");
        }
        return login;
    }

    private static int intOf(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
