/*
 * What the back-end stand-in remembers between requests, in memory: the company (name and
 * activation code), its accounts with their passwords, the signed-in sessions, the verification
 * codes it has "sent" (printed to stdout, kept here for tests), the agreements each user signed,
 * and the records the app reports (device facts, security checks, log collection, feedback,
 * internal IPs).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendState {
    public static final String SESSION_COOKIE = "session";

    public static final class Account {
        public final String id;
        public final String userName;
        /** The plain password, when known (it is not after the app changes it). */
        public String password;
        /** The form the app signs in with: lowercase hex SHA-256 of the password. */
        public String passwordHash;
        public final String fullName;
        public final String email;
        public volatile String mobile;
        public boolean useStartPassword;
        /** The company requires a new password at the next sign-in (the step may not be skipped). */
        public boolean forcePasswordChange;
        public final Set<Integer> signedAgreements = new LinkedHashSet<>();

        Account(String id, String userName, String password, String fullName, String email, String mobile) {
            this.id = id;
            this.userName = userName;
            this.password = password;
            this.passwordHash = passwordDigest(password);
            this.fullName = fullName;
            this.email = email;
            this.mobile = mobile;
        }
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();

    public String companyName = "Example Company";
    public String activationCode = "demo";
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The last verification code sent to each user, by channel: "<user>/<channel>" -> code. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<>());
    /** What /api/apm/config answers (null: monitoring and availability reports off). */
    public volatile Object apmConfig;

    BackendState(StandInServer server) {
        this.server = server;
    }

    public Account addAccount(String userName, String password, String fullName, String email, String mobile) {
        Account account = new Account(String.valueOf(accounts.size() + 1), userName, password, fullName, email, mobile);
        accounts.put(userName, account);
        return account;
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /** The password form the app sends: lowercase hex of the SHA-256 of the password. */
    static String passwordDigest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether what the app sent matches the password (plain for LDAP sign-in, else digested). */
    boolean passwordMatches(Account account, String sent, boolean plain) {
        if (sent == null) {
            return false;
        }
        return plain ? sent.equals(account.password) : sent.equalsIgnoreCase(account.passwordHash);
    }

    String newSession(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        sessions.put(token, account.userName);
        return token;
    }

    /** The signed-in account of a request, or the "not signed in" error. */
    Account account(StandInServer.Request request) {
        String token = request.cookies.get(SESSION_COOKIE);
        String userName = token == null ? null : sessions.get(token);
        Account account = userName == null ? null : accounts.get(userName);
        if (account == null) {
            throw new StandInServer.ApiError(401, "not signed in", "logout");
        }
        return account;
    }

    String sendCode(String userName, String channel) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(userName + "/" + channel, code);
        System.out.println("stand-in: " + channel + " code for " + userName + " is " + code);
        return code;
    }

    boolean checkCode(String userName, String channel, String code) {
        return code != null && code.equals(sentCodes.remove(userName + "/" + channel));
    }

    void record(String kind, StandInServer.Request request, String userName) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("kind", kind);
        entry.put("user", userName);
        entry.put("at", System.currentTimeMillis());
        entry.put("body", request.isMultipart() ? request.body.length + " bytes" : request.json());
        reports.add(entry);
    }
}
