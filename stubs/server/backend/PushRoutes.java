/*
 * The stand-in's push: whether the app may use system push (/api/sdk/config,
 * system_push_enable, off unless a run turns it on), and the push service the push SDK stand-in
 * (stubs/sdk com.umeng.message.PushAgent) pulls from: State.send(token, message) queues a message
 * for a device token, GET /push/pull?token= hands the queued messages over once, as the maker
 * channel would deliver them. The token the app reports to the company server is in the reports
 * (/api/device/report, item android_push_umeng_token).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRoutes {
    public static final class State {
        /** What /api/sdk/config answers as system_push_enable. */
        public volatile boolean systemPushEnable;
        private final Map<String, List<Object>> queued = new ConcurrentHashMap<>();

        /** Queues [message] (the JSON the maker channel hands the app: {"body": {...}}) for [token]. */
        public void send(String token, Object message) {
            queued.computeIfAbsent(token, t -> Collections.synchronizedList(new ArrayList<>())).add(message);
        }

        List<Object> take(String token) {
            List<Object> list = queued.remove(token);
            return list == null ? Collections.emptyList() : list;
        }
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private PushRoutes() {
    }

    public static State of(StandInServer server) {
        return STATES.computeIfAbsent(server, s -> new State());
    }

    static void register(StandInServer s) {
        s.route("GET", "/api/sdk/config", r -> Collections.singletonMap("system_push_enable", of(s).systemPushEnable));
        s.route("GET", "/push/pull", r -> {
            String token = r.query.get("token");
            return token == null ? Collections.emptyList() : of(s).take(token);
        });
    }
}
