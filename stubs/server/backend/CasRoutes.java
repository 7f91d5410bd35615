/*
 * Stand-in for the company's CAS server's scan sign-in (unnamed.MiCasApi, on "cas_host", else the
 * company host): a computer's CAS sign-in page shows a code (State.showCode, as the stand-in has no
 * such page of its own), and a signed-in phone approves it (POST /cas/qr/confirm?qr=<code>),
 * known by the company session cookie the app hands to the CAS host. CasRoutes.of(server) keeps
 * each code's state and who approved it.
 */
package backend;

import static backend.Routes.success;

import backend.StandInServer.ApiError;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class CasRoutes {
    static final int NO_SUCH_CODE = 10250001;
    static final int CODE_USED = 10250002;

    /** A code a computer's CAS sign-in page shows. */
    public static final class Code {
        /** "waiting" or "confirmed". */
        public volatile String status = "waiting";
        /** Who approved it. */
        public volatile String user;
    }

    public static final class State {
        public final Map<String, Code> codes = new ConcurrentHashMap<>();

        /** A computer's CAS sign-in page shows a new code; returns it. */
        public String showCode() {
            String qr = UUID.randomUUID().toString();
            codes.put(qr, new Code());
            return qr;
        }
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private CasRoutes() {
    }

    public static State of(StandInServer server) {
        return STATES.computeIfAbsent(server, s -> new State());
    }

    static void register(StandInServer s) {
        State cas = of(s);
        s.route("POST", "/cas/qr/confirm", r -> {
            String user = s.state.account(r).userName;
            Code code = cas.codes.get(String.valueOf(r.query.get("qr")));
            if (code == null) {
                throw new ApiError(NO_SUCH_CODE, "this code is no longer valid");
            }
            if (!"waiting".equals(code.status)) {
                throw new ApiError(CODE_USED, "this code was already used");
            }
            code.status = "confirmed";
            code.user = user;
            return success();
        });
    }
}
