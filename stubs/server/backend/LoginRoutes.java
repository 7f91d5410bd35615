/*
 * The stand-in's activation and sign-in endpoints (both sign-in versions of the app): activation
 * by code or server address, the sign-in settings, account lookup, password / LDAP / RADIUS
 * sign-in with the RADIUS challenge, codes by SMS or e-mail (printed, kept in BackendState
 * .sentCodes), second factors, the initial and forgotten password, organisational units, third-party
 * sign-in with PKCE through the stand-in's own provider page, token checks and sign-out.
 *
 * A sign-in under way is kept per browser ("login_flow" cookie): whose it is and what it still
 * needs. Passwords and codes are checked against the accounts of BackendState; a finished sign-in
 * gets the "session" cookie the other endpoints read. What the company has set up is in
 * LoginRoutes.Setup (of(server)): the sign-in version, second factors per account, LDAP and RADIUS
 * accounts, units, third-party providers, the administrator's code.
 */
package backend;

import static backend.Routes.obj;
import static backend.Routes.success;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginRoutes {
    static final int ACCOUNT_NOT_FOUND = 10210001;
    static final int WRONG_PASSWORD = 10210002;
    static final int WRONG_CODE = 10220001;
    static final int NO_SIGN_IN = 10210005;

    /** What the company has set up for sign-in. */
    public static final class Setup {
        /** "" for the first sign-in version, "v1" for the second (the app's login_version). */
        public String loginVersion = "";
        public String adminName = "IT support";
        /** Forgotten password: "reset" (by code), "link" or "tips". */
        public String forgetType = "reset";
        /** Second factors asked after the password, per user name (e.g. ["mobile", "otp"]). */
        public final Map<String, List<String>> secondFactors = new ConcurrentHashMap<>();
        /** Users whose password change after the initial password may not be skipped. */
        public final Set<String> forcedChange = ConcurrentHashMap.newKeySet();
        /** LDAP and RADIUS accounts: user name -> password (as typed). */
        public final Map<String, String> ldap = new ConcurrentHashMap<>();
        public final Map<String, String> radius = new ConcurrentHashMap<>();
        /** The answer the RADIUS server's challenge expects. */
        public String radiusChallengeAnswer = "424242";
        /** The one-time code the administrator hands out (null: none). */
        public String adminCode;
        /** Units: "none", "select" or "code"; units by id -> name; codes -> unit id. */
        public String unitSelectType = "none";
        public final Map<String, String> units = new LinkedHashMap<>();
        public final Map<String, String> unitCodes = new ConcurrentHashMap<>();
        /** Third-party providers: alias -> title; who the provider page signs in as. */
        public final Map<String, String> providers = new LinkedHashMap<>();
        public String providerUser = "demo";
        /** The company's own sign-in methods listed in the second version before the providers. */
        public final List<String> ownMethods = new ArrayList<>(Collections.singletonList("feilian"));
        /** The sign-in settings page is not there (HTTP 404), e.g. while the gateway hides the server. */
        public boolean signInPageMissing;
        /** Sign-ins under way, by "login_flow" cookie. */
        final Map<String, Flow> flows = new ConcurrentHashMap<>();
    }

    /** A sign-in under way. */
    static final class Flow {
        String userName;
        boolean forget;
        List<String> pendingFactors = new ArrayList<>();
        boolean passwordOk;
        boolean mayReset;
    }

    private static final Map<StandInServer, Setup> SETUPS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String FLOW_COOKIE = "login_flow";
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginRoutes() {
    }

    public static Setup of(StandInServer server) {
        return SETUPS.computeIfAbsent(server, s -> new Setup());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        Setup setup = of(s);
        Map<String, Flow> flows = setup.flows;
        /** Issued provider codes: code -> {alias, user, challenge}. */
        Map<String, String[]> providerCodes = new ConcurrentHashMap<>();

        // ---- activation ----
        s.route("POST", "/api/match", r -> {
            if (!st.activationCode.equalsIgnoreCase(String.valueOf(r.str("code")))) {
                throw new ApiError(10010001, "Unknown activation code");
            }
            return corpInfo(st);
        });
        s.route("GET", "/api/corp/info", r -> corpInfo(st));
        s.route("GET", "/api/user/privacy", r -> agreements(st));
        // ---- country calling codes of the phone-number fields (LoginV2CountryCodeActivity) ----
        s.route("GET", "/api/v2/country/list", r -> obj("country_info_list", List.of(
                obj("name", "中国", "intl_calling_code", "+86"),
                obj("name", "Australia", "intl_calling_code", "+61"),
                obj("name", "Deutschland", "intl_calling_code", "+49"),
                obj("name", "United Kingdom", "intl_calling_code", "+44"),
                obj("name", "United States", "intl_calling_code", "+1"),
                obj("name", "香港", "intl_calling_code", "+852"))));

        // ---- settings ----
        s.route("GET", "/api/login/setting", r -> setup.signInPageMissing ? new StandInServer.Status(404) : obj("login_version", setup.loginVersion,
                "admin", obj("name", setup.adminName),
                "forget_password", obj("type", setup.forgetType, "link", st.baseUrl() + "/password/forget",
                        "ldap_link", st.baseUrl() + "/password/ldap", "hint", "Ask " + setup.adminName + " to reset your password.")));
        s.route("GET", "/api/login/unit/group", r -> {
            List<Object> list = new ArrayList<>();
            setup.units.forEach((id, name) -> list.add(obj("unit_union_id", id, "name", name)));
            return obj("unit_select_type", setup.unitSelectType, "use_default_unit", false, "unit_detail_list", list);
        });
        s.route("POST", "/api/login/unit/detail", r -> {
            String id = "code".equals(r.str("unit_select_type")) ? setup.unitCodes.get(String.valueOf(r.str("unit_code"))) : r.str("unit_union_id");
            if (id == null || !setup.units.containsKey(id)) {
                throw new ApiError(10230001, "No such organisation");
            }
            return obj("unit_union_id", id, "name", setup.units.get(id));
        });

        // ---- first sign-in version ----
        s.route("POST", "/api/lookup", r -> {
            String name = String.valueOf(r.str("user_name"));
            String platform = r.str("platform");
            Account account = st.accounts.get(name);
            boolean external = "ldap".equals(platform) ? setup.ldap.containsKey(name) : "radius".equals(platform) && setup.radius.containsKey(name);
            if (account == null && !external) {
                throw new ApiError(ACCOUNT_NOT_FOUND, "Account not found");
            }
            Flow flow = newFlow(r, flows, name);
            flow.forget = Boolean.TRUE.equals(bool(r, "forget_password"));
            List<String> factors = setup.secondFactors.getOrDefault(name, Collections.emptyList());
            List<String> auth = new ArrayList<>();
            if (flow.forget) {
                auth.addAll(Arrays.asList("mobile", "email"));
            } else {
                if (account != null && account.useStartPassword) {
                    auth.add("init_password");
                }
                auth.add("password");
                auth.addAll(factors);
            }
            return obj("auth", auth, "mfa", !factors.isEmpty());
        });
        s.route("POST", "/api/login", r -> {
            String name = String.valueOf(r.str("user_name"));
            String platform = r.str("platform");
            Flow flow = flow(r, flows, name);
            if ("ldap".equals(platform) || "radius".equals(platform)) {
                Map<String, String> dir = "ldap".equals(platform) ? setup.ldap : setup.radius;
                String sent = r.str("password");
                String expected = dir.get(name);
                boolean ok = expected != null && ("ldap".equals(platform) ? expected.equals(sent) : digest(expected).equalsIgnoreCase(String.valueOf(sent)));
                if (!ok) {
                    throw new ApiError(WRONG_PASSWORD, "Wrong account or password");
                }
                flow.passwordOk = true;
                if ("radius".equals(platform)) {
                    flow.pendingFactors = new ArrayList<>(Collections.singletonList("radius_challenge"));
                    return obj("result", "challenge", "challenge_needed", true, "mfa_needed", false);
                }
                return signIn(r, st, st.accounts.get(name), name);
            }
            Account account = st.accounts.get(name);
            if (account == null || !st.passwordMatches(account, r.str("password"), false)) {
                throw new ApiError(WRONG_PASSWORD, "Wrong account or password");
            }
            flow.passwordOk = true;
            List<String> factors = setup.secondFactors.getOrDefault(name, Collections.emptyList());
            if (!factors.isEmpty()) {
                flow.pendingFactors = new ArrayList<>(factors);
                return obj("result", "mfa", "auth", factors, "mfa_needed", true, "mfa_methods", factors, "challenge_needed", false);
            }
            return signIn(r, st, account, name);
        });
        s.route("POST", "/api/login/code/send", r -> {
            Flow flow = flow(r, flows, r.str("user_name"));
            Account account = account(st, flow.userName);
            String channel = String.valueOf(r.str("code_type"));
            st.sendCode(account.userName, channel);
            return obj("result", channel, "mobile", mask(account.mobile), "email", mask(account.email));
        });
        s.route("POST", "/api/login/code/verify", r -> {
            Flow flow = flow(r, flows, null);
            Account account = "radius_challenge".equals(r.str("code_type")) && !st.accounts.containsKey(flow.userName)
                    ? st.accounts.computeIfAbsent(flow.userName, n -> new Account(String.valueOf(st.accounts.size() + 1), n, "", n, "", ""))
                    : account(st, flow.userName);
            String channel = String.valueOf(r.str("code_type"));
            boolean ok = "admin_otp".equals(channel) ? setup.adminCode != null && setup.adminCode.equals(r.str("code"))
                    : "radius_challenge".equals(channel) ? setup.radiusChallengeAnswer.equals(r.str("code")) && flow.pendingFactors.remove("radius_challenge")
                    : "otp".equals(channel) ? otpMatches(st, account, r.str("code"))
                    : st.checkCode(account.userName, channel, r.str("code"));
            if (!ok) {
                throw new ApiError(WRONG_CODE, "Wrong verification code");
            }
            if (Boolean.TRUE.equals(bool(r, "forget_password"))) {
                flow.mayReset = true;
            }
            return signIn(r, st, account, account.userName);
        });
        s.route("POST", "/api/password/set", r -> {
            Account account = st.account(r);
            String digest = r.str("password");
            if (digest == null || digest.isEmpty()) {
                throw new ApiError(10210004, "Empty password");
            }
            account.passwordHash = digest;
            account.password = null;
            account.useStartPassword = false;
            account.forcePasswordChange = false;
            return success();
        });
        s.route("POST", "/api/logout", r -> {
            String token = r.cookies.get(BackendState.SESSION_COOKIE);
            if (token != null) {
                st.sessions.remove(token);
            }
            return success();
        });

        // ---- third-party sign-in (PKCE) through the stand-in's provider page ----
        s.route("GET", "/api/login/third_party", r -> {
            String challenge = r.query.getOrDefault("code_challenge", "");
            List<Object> list = new ArrayList<>();
            for (String method : setup.ownMethods) {
                list.add(obj("alias", method, "alias_key", method, "full_title", null, "icon", null, "login_url", null));
            }
            setup.providers.forEach((alias, title) -> list.add(obj("alias", alias, "alias_key", alias, "full_title", title, "icon", null,
                    "login_url", st.baseUrl() + "/oauth/authorize?alias=" + alias + "&code_challenge=" + challenge + "&state=" + token())));
            return list;
        });
        // the provider approves at once and sends the browser back to the app
        s.route("GET", "/oauth/authorize", r -> {
            String code = token();
            String alias = r.query.get("alias");
            String state = r.query.get("state");
            providerCodes.put(code, new String[] {alias, setup.providerUser, r.query.getOrDefault("code_challenge", ""), state});
            return new StandInServer.Redirect("corplink://login/callback?alias_key=" + alias + "&code=" + code + "&state=" + state);
        });
        s.route("POST", "/api/v2/login/third_party/token", r -> {
            String[] issued = providerCodes.remove(String.valueOf(r.str("code")));
            if (issued == null || !issued[0].equals(r.str("alias_key")) || !issued[3].equals(r.str("state"))
                    || !issued[2].equals(challengeOf(String.valueOf(r.str("code_verifier"))))) {
                throw new ApiError(NO_SIGN_IN, "The sign-in could not be confirmed");
            }
            return nextStep(r, st, setup, flows, account(st, issued[1]));
        });
        s.route("GET", "/api/login/third_party/code", r -> {
            String[] issued = providerCodes.remove(r.query.getOrDefault("code", ""));
            if (issued == null || !issued[0].equals(r.query.get("alias"))) {
                throw new ApiError(NO_SIGN_IN, "The sign-in could not be confirmed");
            }
            return signIn(r, st, account(st, issued[1]), issued[1]);
        });
        s.route("POST", "/api/login/third_party/token", r -> {
            String user = st.sessions.remove(String.valueOf(r.str("token")));
            if (user == null) {
                throw new ApiError(NO_SIGN_IN, "The sign-in link has expired");
            }
            return signIn(r, st, account(st, user), user);
        });

        // ---- second sign-in version ----
        s.route("POST", "/api/v2/login", r -> {
            String name = String.valueOf(r.str("user_name"));
            String platform = String.valueOf(r.str("platform"));
            Flow flow = newFlow(r, flows, name);
            if ("ldap".equals(platform) || "radius".equals(platform)) {
                Map<String, String> dir = "ldap".equals(platform) ? setup.ldap : setup.radius;
                String expected = dir.get(name);
                String sent = r.str("password");
                boolean ok = expected != null && ("ldap".equals(platform) ? expected.equals(sent) : digest(expected).equalsIgnoreCase(String.valueOf(sent)));
                if (!ok) {
                    throw new ApiError(WRONG_PASSWORD, "Wrong account or password");
                }
                if ("radius".equals(platform)) {
                    flow.pendingFactors = new ArrayList<>(Collections.singletonList("radius_challenge"));
                    return next("RadiusChallenge", null);
                }
                return nextStep(r, st, setup, flows, st.accounts.get(name), name);
            }
            Account account = byAccount(st, name, r.str("account_type"));
            if (account == null || !st.passwordMatches(account, r.str("password"), false)) {
                throw new ApiError(WRONG_PASSWORD, "Wrong account or password");
            }
            flow.userName = account.userName;
            return nextStep(r, st, setup, flows, account);
        });
        s.route("POST", "/api/v2/login/code/send", r -> {
            String type = String.valueOf(r.str("type"));
            Account account = byAccount(st, String.valueOf(r.str("target")), type);
            if (account == null) {
                throw new ApiError(ACCOUNT_NOT_FOUND, "Account not found");
            }
            newFlow(r, flows, account.userName).forget = "forget_password".equals(r.str("scene"));
            st.sendCode(account.userName, type);
            return success();
        });
        s.route("POST", "/api/v2/login/code/verify", r -> {
            String type = String.valueOf(r.str("type"));
            Flow flow = flow(r, flows, null);
            Account account = "otp".equals(type) ? byAccount(st, String.valueOf(r.str("target")), r.str("code_type")) : account(st, flow.userName);
            boolean ok = account != null && ("otp".equals(type) ? otpMatches(st, account, r.str("code")) : st.checkCode(account.userName, type, r.str("code")));
            if (!ok) {
                throw new ApiError(WRONG_CODE, "Wrong verification code");
            }
            flow.userName = account.userName;
            if ("forget_password".equals(r.str("scene"))) {
                flow.mayReset = true;
                return next("ForgetPassword", rule(setup, false));
            }
            flow.passwordOk = true;
            return nextStep(r, st, setup, flows, account);
        });
        s.route("POST", "/api/v2/mfa/code/send", r -> {
            Flow flow = flow(r, flows, null);
            Account account = account(st, flow.userName);
            st.sendCode(account.userName, String.valueOf(r.str("type")));
            return success();
        });
        s.route("POST", "/api/v2/mfa/code/verify", r -> {
            Flow flow = flow(r, flows, null);
            Account account = account(st, flow.userName);
            String type = String.valueOf(r.str("type"));
            boolean ok = switch (type) {
                case "password" -> st.passwordMatches(account, r.str("password"), false);
                case "otp" -> otpMatches(st, account, r.str("code"));
                default -> st.checkCode(account.userName, type, r.str("code"));
            };
            if (!ok || !flow.pendingFactors.contains(type)) {
                throw new ApiError(WRONG_CODE, "Wrong verification code");
            }
            flow.pendingFactors.clear();
            return done(r, st, account);
        });
        s.route("POST", "/api/v2/login/radius/challenge", r -> {
            Flow flow = flow(r, flows, null);
            if (!flow.pendingFactors.contains("radius_challenge") || !setup.radiusChallengeAnswer.equals(r.str("code"))) {
                throw new ApiError(WRONG_CODE, "Wrong answer to the challenge");
            }
            flow.pendingFactors.clear();
            Account account = st.accounts.get(flow.userName);
            return account == null ? radiusSession(r, st, flow.userName) : done(r, st, account);
        });
        s.route("POST", "/api/v2/password/reset", r -> {
            Flow flow = flow(r, flows, null);
            Account account = account(st, flow.userName);
            String digest = r.str("password");
            if (digest == null || digest.isEmpty()) {
                throw new ApiError(10210004, "Empty password");
            }
            boolean forget = "forget_password".equals(r.str("scene"));
            if (forget ? !flow.mayReset : !flow.passwordOk) {
                throw new ApiError(NO_SIGN_IN, "Verify who you are first");
            }
            account.passwordHash = digest;
            account.password = null;
            account.useStartPassword = false;
            flows.remove(r.cookies.get(FLOW_COOKIE));
            return forget ? next("GoToLink", null, "link", "LoginPage") : done(r, st, account);
        });
        s.route("POST", "/api/v2/login/skip", r -> {
            Flow flow = flow(r, flows, null);
            Account account = account(st, flow.userName);
            if (!flow.passwordOk || setup.forcedChange.contains(account.userName)) {
                throw new ApiError(NO_SIGN_IN, "This step cannot be skipped");
            }
            return done(r, st, account);
        });
    }

    // ---- helpers ----

    private static Map<String, Object> corpInfo(BackendState st) {
        return obj("domain", st.baseUrl(), "name", st.companyName, "enable_backup_domain", false, "backup_domain", "",
                "enable_self_signed", false, "self_signed_cert", "", "enable_spa", SpaRoutes.enabled(st), "spa_port", SpaRoutes.port(st));
    }

    private static Map<String, Object> agreements(BackendState st) {
        return obj("enable", true, "user_agreement", "", "privacy_policy", "", "agreement_list", Arrays.asList(
                obj("id", 1, "copy", "I agree to the <a href=\"" + st.baseUrl() + "/h5/agreement/1\">User Agreement</a>", "link", "", "is_required", true),
                obj("id", 2, "copy", "I agree to the <a href=\"" + st.baseUrl() + "/h5/agreement/2\">Privacy Policy</a>", "link", "", "is_required", true)));
    }

    /** The second version's answer after the password (or a code, or a provider): what is still needed. */
    private static Map<String, Object> nextStep(Request r, BackendState st, Setup setup, Map<String, Flow> flows, Account account) {
        return nextStep(r, st, setup, flows, account, account.userName);
    }

    private static Map<String, Object> nextStep(Request r, BackendState st, Setup setup, Map<String, Flow> flows, Account account, String name) {
        if (account == null) {
            return radiusSession(r, st, name);
        }
        Flow flow = flow(r, flows, account.userName);
        flow.passwordOk = true;
        List<String> factors = setup.secondFactors.getOrDefault(account.userName, Collections.emptyList());
        if (!factors.isEmpty()) {
            flow.pendingFactors = new ArrayList<>(factors);
            return next("2FA", null, "auth", factors, "email", mask(account.email), "mobile", mask(account.mobile));
        }
        if (account.useStartPassword) {
            return next("ChangeInitPassword", rule(setup, !setup.forcedChange.contains(account.userName)));
        }
        return done(r, st, account);
    }

    private static Map<String, Object> done(Request r, BackendState st, Account account) {
        r.setCookie(BackendState.SESSION_COOKIE, st.newSession(account));
        return next("GoToLink", null, "link", "");
    }

    /** An LDAP/RADIUS user the company has no account for signs in under that name. */
    private static Map<String, Object> radiusSession(Request r, BackendState st, String name) {
        Account account = st.accounts.computeIfAbsent(name, n -> new Account(String.valueOf(st.accounts.size() + 1), n, "", n, "", ""));
        return done(r, st, account);
    }

    private static Map<String, Object> rule(Setup setup, boolean canSkip) {
        return obj("can_skip", canSkip, "password_rule", obj("upper", true, "lower", true, "digits", true, "specials", false));
    }

    private static Map<String, Object> next(String action, Map<String, Object> extra, Object... more) {
        Map<String, Object> next = obj(more);
        next.put("action", action);
        if (extra != null) {
            next.putAll(extra);
        }
        return obj("result", "success", "next", next);
    }

    /** First version: a finished sign-in (session cookie) answered as LoginResult. */
    private static Map<String, Object> signIn(Request r, BackendState st, Account account, String name) {
        Account user = account != null ? account : st.accounts.computeIfAbsent(name, n -> new Account(String.valueOf(st.accounts.size() + 1), n, "", n, "", ""));
        r.setCookie(BackendState.SESSION_COOKIE, st.newSession(user));
        return obj("result", "success", "url", "", "need_verify", false, "timestamp", System.currentTimeMillis() / 1000,
                "challenge_needed", false, "mfa_needed", false);
    }

    private static Flow newFlow(Request r, Map<String, Flow> flows, String userName) {
        String id = token();
        Flow flow = new Flow();
        flow.userName = userName;
        flows.put(id, flow);
        r.setCookie(FLOW_COOKIE, id);
        // this request's further steps (nextStep) read the new flow, not one its cookie still names
        r.cookies.put(FLOW_COOKIE, id);
        return flow;
    }

    /** The browser's sign-in under way; a new one for [userName] when it has none (or another user's). */
    private static Flow flow(Request r, Map<String, Flow> flows, String userName) {
        String id = r.cookies.get(FLOW_COOKIE);
        Flow flow = id == null ? null : flows.get(id);
        if (flow == null || (userName != null && !userName.equals(flow.userName))) {
            if (userName == null) {
                throw new ApiError(NO_SIGN_IN, "No sign-in under way");
            }
            return newFlow(r, flows, userName);
        }
        return flow;
    }

    /** Whose sign-in under way waits for the second factor {@code factor} (the passkey's challenge). */
    static String signingIn(StandInServer s, Request r, String factor) {
        Flow flow = flow(r, of(s).flows, null);
        if (!flow.pendingFactors.contains(factor)) {
            throw new ApiError(NO_SIGN_IN, "No sign-in waiting for " + factor);
        }
        return flow.userName;
    }

    private static Account account(BackendState st, String userName) {
        Account account = userName == null ? null : st.accounts.get(userName);
        if (account == null) {
            throw new ApiError(ACCOUNT_NOT_FOUND, "Account not found");
        }
        return account;
    }

    /** The account named by its user id, mobile number (with or without its calling code) or e-mail. */
    private static Account byAccount(BackendState st, String value, String type) {
        for (Account a : st.accounts.values()) {
            boolean match = "mobile".equals(type) ? a.mobile != null && (value.equals(a.mobile) || value.endsWith(a.mobile))
                    : "email".equals(type) ? value.equalsIgnoreCase(a.email) : value.equals(a.userName);
            if (match) {
                return a;
            }
        }
        return null;
    }

    /** One-time passwords: a TOTP of the account's OTP secret (the one GET /api/otp hands the app). */
    private static boolean otpMatches(BackendState st, Account account, String code) {
        return OtpRoutes.checkTotp(st, account, code);
    }

    private static Boolean bool(Request r, String key) {
        return r.json().has(key) && !r.json().get(key).isJsonNull() ? r.json().get(key).getAsBoolean() : null;
    }

    static String digest(String text) {
        return BackendState.passwordDigest(text);
    }

    /** The PKCE challenge of a verifier: SHA-256, base64url without padding. */
    static String challengeOf(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String mask(String value) {
        if (value == null || value.length() < 4) {
            return value;
        }
        return value.substring(0, 3) + "****" + value.substring(value.length() - 2);
    }
}
