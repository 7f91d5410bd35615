/*
 * The endpoints of the back-end stand-in, by the paths of the app's Retrofit interfaces
 * (unnamed.ApiService, AccountApi, AppService, HomeService, TopGoApi, GuestWifiApi, SdkConfigApi,
 * TimeApi, VpnApi, ReportApi, MfaApi, DeviceApiService). Data is built as maps under the JSON names
 * of the app's beans. Licence states are answered as not active: the VPN (vpn_status 1, vpn_enable
 * false) and the guest, employee and wired Wi-Fi (status 1); the stand-in has no setting that
 * turns them on.
 */
package backend;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Request;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Routes {
    /** Licence state the stand-in reports for every licensed feature: 1, not active. */
    static final int NOT_ACTIVE = 1;

    private Routes() {
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> success() {
        return obj("result", "success");
    }

    static void register(StandInServer s) {
        BackendState st = s.state;

        // activation and sign-in: LoginRoutes
        LoginRoutes.register(s);
        // trusted devices, certificates, quota applications: TrustRoutes
        TrustRoutes.register(s);

        s.route("GET", "/api/user/info", r -> userInfo(st.account(r)));
        s.route("POST", "/api/password/change", r -> {
            Account account = st.account(r);
            if (r.str("old_password") != null && !st.passwordMatches(account, r.str("old_password"), false)) {
                throw new ApiError(10210003, "wrong old password");
            }
            setPassword(account, r);
            return success();
        });

        // ---- second factor ----
        s.route("GET", "/api/mfa/type", r -> {
            st.account(r);
            return obj("type", "mobile", "types", Arrays.asList("mobile", "email"));
        });
        s.route("POST", "/api/mfa/code/send", r -> {
            Account account = st.account(r);
            String channel = r.str("code_type") == null ? "mobile" : r.str("code_type");
            st.sendCode(account.userName, channel);
            return obj("result", "success", "mobile", mask(account.mobile), "email", mask(account.email));
        });
        s.route("POST", "/api/mfa/code/verify", r -> {
            Account account = st.account(r);
            String channel = r.str("code_type") == null ? "mobile" : r.str("code_type");
            boolean ok = "otp".equals(channel) ? OtpRoutes.checkTotp(st, account, r.str("code"))
                    : st.checkCode(account.userName, channel, r.str("code"));
            if (!ok) {
                throw new ApiError(10220001, "wrong verification code");
            }
            return success();
        });

        // ---- settings ----
        s.route("GET", "/api/setting", r -> setting(st));
        s.route("GET", "/api/update/check", r -> setting(st));
        s.route("GET", "/api/tenant/config", r -> obj("password_disable", false, "mobile_disable", false,
                "password_length", 8, "password_rule", obj("upper", true, "lower", true, "digits", true, "specials", false),
                "signing_config", obj("enable", false, "algorithms", Collections.singletonList("v1"), "rules", Collections.emptyList()),
                "self_help", PasskeyRoutes.of(s).selfService ? obj("passkey", obj("enable", true, "skip_mfa", true)) : null));
        s.route("GET", "/api/apm/config", r -> st.apmConfig != null ? st.apmConfig : obj("apmplus", obj("enable", false), "availability", obj("enable", false)));
        s.route("GET", "/api/lab", r -> {
            st.account(r);
            return Collections.emptyList();
        });
        s.route("GET", "/api/time", r -> obj());
        OtpRoutes.register(s);
        s.route("GET", "/api/agreement", r -> agreements(st, null));
        s.route("GET", "/api/agreement/sign_list", r -> agreements(st, st.account(r)));
        for (int i = 0; i < AGREEMENTS.length; i++) {
            byte[] page = ("<html><body><h1>" + AGREEMENTS[i] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            s.route("GET", "/h5/agreement/" + (i + 1), r -> new StandInServer.Raw(page, "text/html; charset=utf-8"));
        }
        s.route("POST", "/api/agreement/sign", r -> {
            Account account = st.account(r);
            for (JsonElement key : r.json().getAsJsonArray("keys")) {
                account.signedAgreements.add(key.getAsInt());
            }
            return success();
        });

        // ---- VPN (node list, access state, ZTNA control plane, the nodes): VpnRoutes ----
        VpnRoutes.register(s);

        // ---- Wi-Fi: the licences are not active ----
        s.route("GET", "/api/v1/wifi/setting", r -> {
            st.account(r);
            return obj("guest_setting", obj("status", NOT_ACTIVE, "enable", false),
                    "employee_setting", obj("status", NOT_ACTIVE, "enable", false),
                    "wired_setting", obj("status", NOT_ACTIVE, "enable", false));
        });

        s.route("GET", "/api/v1/wifi/guest/records", r -> {
            st.account(r);
            return obj("count", 0, "items", Collections.emptyList());
        });
        s.route("POST", "/api/v1/wifi/guest/apply", r -> {
            st.account(r);
            throw new ApiError(10230001, "Guest Wi-Fi is not active for this company.");
        });

        // alarm numbers, push approval, account log, scan sign-in: AcctRoutes

        // ---- security check ----
        s.route("GET", "/api/security/config", r -> Arrays.asList(
                obj("key", "root", "level", 3, "enable", true),
                obj("key", "password", "level", 3, "enable", true),
                obj("key", "debug_on", "level", 2, "enable", true)));

        // ---- reports the app sends ----
        for (String path : Arrays.asList("/api/security/report", "/api/device/info/report", "/api/device/report",
                "/api/emgr/log_collection/status", "/api/device/internal_ip/report", "/api/emgr/client_monitor/report")) {
            s.route("POST", path, r -> {
                st.record(path, r, st.account(r).userName);
                return success();
            });
        }
        s.route("POST", "/api/feedback/upload", r -> {
            st.record("/api/feedback/upload", r, st.account(r).userName);
            return "ok";
        });
    }

    private static Map<String, Object> activateInfo(BackendState st) {
        return obj("domain", st.baseUrl(), "name", st.companyName, "enable_backup_domain", false,
                "backup_domain", "", "enable_self_signed", false, "self_signed_cert", "",
                "enable_spa", SpaRoutes.enabled(st), "spa_port", SpaRoutes.port(st));
    }

    static Map<String, Object> setting(BackendState st) {
        return obj("tenant_name", st.companyName, "server_version", 31020,
                "vpn_status", NOT_ACTIVE, "vpn_enable", false, "vpn_split_only", false, "vpn_domain", "",
                "vpn_list_refresh_duration", 0, "must_resign", false, "update", obj("is_update", false));
    }

    static Map<String, Object> userInfo(Account account) {
        return obj("id", account.id, "open_id", "open-" + account.id, "full_name", account.fullName,
                "email", account.email, "mobile", account.mobile, "use_start_password", account.useStartPassword,
                "force_password_change", account.forcePasswordChange, "applications", Collections.emptyList());
    }

    /** The company's agreements (id = index + 1), each with its page /h5/agreement/{id}. */
    static final String[] AGREEMENTS = {"User Agreement", "Privacy Policy"};

    /** The company's agreements; for a user, only those still to be signed. */
    static Map<String, Object> agreements(BackendState st, Account account) {
        List<Object> list = new ArrayList<>();
        for (int id = 1; id <= AGREEMENTS.length; id++) {
            if (account == null || !account.signedAgreements.contains(id)) {
                String link = "<a href=\"" + st.baseUrl() + "/h5/agreement/" + id + "\">" + AGREEMENTS[id - 1] + "</a>";
                list.add(obj("id", id, "copy", link, "link", link, "is_required", true));
            }
        }
        return obj("enable", true, "agreement_list", list, "user_agreement", "", "privacy_policy", "");
    }

    /** Takes the new password in the digested form the app sends; the plain one is then unknown. */
    private static void setPassword(Account account, Request r) {
        String digest = r.str("password");
        if (digest == null || digest.isEmpty()) {
            throw new ApiError(10210004, "empty password");
        }
        account.passwordHash = digest;
        account.password = null;
        account.useStartPassword = false;
    }

    static String mask(String value) {
        if (value == null || value.length() < 4) {
            return value;
        }
        return value.substring(0, 3) + "****" + value.substring(value.length() - 2);
    }
}
