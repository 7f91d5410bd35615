/*
 * The stand-in's endpoints for the home screen (registered after Routes, so its versions of
 * /api/user/info, /api/lab, /api/setting and /api/update/check are the ones served):
 * - GET /api/user/info: the signed-in user, with the apps pinned for them.
 * - GET /api/apps, /api/apps/group, /api/apps/recommend, /api/apps/search?keyword=: the company's
 *   apps (HomeRoutes.of(server).apps), their groups, the pinned ones, and those whose name holds
 *   the keyword (case-insensitive).
 * - GET /api/lab: the lab tools; GET /api/banner: the banners.
 * - GET /api/feature/flags?keys=: each asked flag as {flag_key, exist, enabled, option}; a flag is
 *   on only when set in of(server).flags.
 * - GET /api/setting, /api/update/check: the client settings (Routes.setting) with must_resign
 *   when the user has required agreements left to sign, and the version on offer
 *   (of(server).offerUpdate) whose package is GET /download/secure-access.apk.
 */
package backend;

import static backend.Routes.obj;

import backend.BackendState.Account;
import backend.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeRoutes {
    /** One app of the company: what the app's LabInfoBean reads. */
    public static final class App {
        public final String id;
        public final String name;
        public final String link;
        public final int groupId;
        public final boolean pin;

        public App(String id, String name, String link, int groupId, boolean pin) {
            this.id = id;
            this.name = name;
            this.link = link;
            this.groupId = groupId;
            this.pin = pin;
        }

        Map<String, Object> toMap() {
            return obj("id", id, "name", name, "title", name, "link", link, "icon", "", "group_id", groupId,
                    "pin", pin, "description", "", "kind", "app", "type", 0, "priority", 0, "landing_url", link);
        }
    }

    public static final class State {
        public final List<App> apps = new CopyOnWriteArrayList<>();
        /** Group id -> name. */
        public final Map<Integer, String> groups = new ConcurrentHashMap<>();
        /** Lab tools as {name, link}. */
        public final List<String[]> labTools = new CopyOnWriteArrayList<>();
        public final List<String> bannerLinks = new CopyOnWriteArrayList<>();
        /** Feature flag key -> option key of a flag that is on. */
        public final Map<String, String> flags = new ConcurrentHashMap<>();
        /** The version on offer (null: none). */
        public volatile String offeredVersion;
        public volatile boolean mustUpgrade;
        /** The package served at /download/secure-access.apk. */
        public volatile byte[] apk = "Secure Access upgrade package".getBytes(StandardCharsets.UTF_8);

        /** Offers [version] as an update, with release notes [info]. */
        public void offerUpdate(String version, String info, boolean must) {
            offeredVersion = version;
            offerInfo = info;
            mustUpgrade = must;
        }

        volatile String offerInfo;
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private HomeRoutes() {
    }

    public static State of(StandInServer server) {
        return STATES.computeIfAbsent(server, s -> defaults(new State(), s));
    }

    private static State defaults(State st, StandInServer s) {
        st.groups.put(1, "Office");
        st.groups.put(2, "Engineering");
        String base = s.baseUrl();
        st.apps.add(new App("1", "Mail", base + "/apps/mail", 1, true));
        st.apps.add(new App("2", "Calendar", base + "/apps/calendar", 1, false));
        st.apps.add(new App("3", "Code Review", base + "/apps/review", 2, true));
        st.apps.add(new App("4", "Build Dashboard", base + "/apps/builds", 2, false));
        st.apps.add(new App("5", "Expenses", base + "/apps/expenses", 0, false));
        st.labTools.add(new String[]{"Network diagnosis", "corplink://network_diagnose"});
        st.labTools.add(new String[]{"Security check", "corplink://security_check"});
        st.bannerLinks.add(base + "/h5/banner/welcome");
        return st;
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        State home = of(s);

        s.route("GET", "/api/user/info", r -> {
            Account account = st.account(r);
            Map<String, Object> info = Routes.userInfo(account);
            info.put("applications", apps(home, true));
            return info;
        });
        s.route("GET", "/api/apps", r -> {
            st.account(r);
            return obj("applications", apps(home, false), "navigations", Collections.emptyList());
        });
        s.route("GET", "/api/apps/group", r -> {
            st.account(r);
            List<Object> items = new ArrayList<>();
            home.groups.forEach((id, name) -> items.add(obj("id", id, "name", name)));
            return obj("count", items.size(), "items", items);
        });
        s.route("GET", "/api/apps/recommend", r -> {
            st.account(r);
            return obj("applications", apps(home, true), "navigations", Collections.emptyList());
        });
        s.route("GET", "/api/apps/search", r -> {
            st.account(r);
            String keyword = r.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (App app : home.apps) {
                if (!keyword.isEmpty() && app.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(app.toMap());
                }
            }
            return found;
        });
        s.route("GET", "/api/lab", r -> {
            st.account(r);
            List<Object> tools = new ArrayList<>();
            int id = 100;
            for (String[] tool : home.labTools) {
                tools.add(obj("id", String.valueOf(id++), "name", tool[0], "title", tool[0], "link", tool[1],
                        "icon", "", "kind", "lab", "type", 0, "priority", 0, "group_id", 0, "pin", false));
            }
            return tools;
        });
        s.route("GET", "/api/banner", r -> {
            st.account(r);
            List<Object> banners = new ArrayList<>();
            for (String link : home.bannerLinks) {
                banners.add(obj("link", link));
            }
            return banners;
        });
        s.route("GET", "/api/feature/flags", r -> {
            st.account(r);
            List<Object> results = new ArrayList<>();
            for (String key : r.query.getOrDefault("keys", "").split(",")) {
                if (key.isEmpty()) {
                    continue;
                }
                String option = home.flags.get(key);
                results.add(obj("flag_key", key, "exist", true, "enabled", option != null, "is_default", option == null,
                        "option", option == null ? null : obj("key", option, "name", option)));
            }
            return obj("results", results);
        });
        for (String path : Arrays.asList("/api/setting", "/api/update/check")) {
            // read before sign-in too (activation): must_resign only for a signed-in user
            s.route("GET", path, r -> {
                try {
                    return setting(s, st, home, st.account(r));
                } catch (StandInServer.ApiError notSignedIn) {
                    return Routes.setting(st);
                }
            });
        }
        s.route("GET", "/download/secure-access.apk", r -> new StandInServer.Raw(home.apk, "application/vnd.android.package-archive"));
    }

    private static List<Object> apps(State home, boolean pinnedOnly) {
        List<Object> list = new ArrayList<>();
        for (App app : home.apps) {
            if (!pinnedOnly || app.pin) {
                list.add(app.toMap());
            }
        }
        return list;
    }

    private static Map<String, Object> setting(StandInServer s, BackendState st, State home, Account account) {
        Map<String, Object> setting = Routes.setting(st);
        List<?> unsigned = (List<?>) Routes.agreements(st, account).get("agreement_list");
        setting.put("must_resign", !unsigned.isEmpty());
        String version = home.offeredVersion;
        if (version != null) {
            setting.put("update", obj("is_update", true, "must_upgrade", home.mustUpgrade, "strong", true,
                    "version", version, "info", home.offerInfo, "url", s.baseUrl() + "/download/secure-access.apk",
                    "md5", md5(home.apk)));
        }
        return setting;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
