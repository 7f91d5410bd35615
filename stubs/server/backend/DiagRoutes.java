/*
 * The stand-in's endpoints for network diagnosis, feedback, log collection and the lab tools:
 * - GET /api/v1/it/net_diagnose/detail: the diagnosis targets. They are addresses on this machine:
 *   the stand-in's own /diagnose/ping, by the name "localhost" (public network) and by the
 *   activated address (private network).
 * - GET /diagnose/ping: answers, so a reachability check passes.
 * - POST /api/feedback/upload: a feedback (multipart: text parts and the zipped logs), kept whole.
 * - GET /api/emgr/log_collection/task: the log-collection task set with requestLogs (none after
 *   it is reported); its upload url is PUT /api/emgr/log_collection/upload?task_id=.
 * - POST /api/emgr/log_collection/status: the task's outcome ({code, msg, task_id}).
 * - GET /api/emgr/it/tool/state?key=: which lab tools are on (all keys without key).
 * What the app sent is in DiagRoutes.of(server).
 */
package backend;

import static backend.Routes.obj;
import static backend.Routes.success;

import backend.StandInServer.ApiError;
import backend.StandInServer.Request;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class DiagRoutes {
    /** One multipart feedback as received: text parts by name, and the file's name and size. */
    public static final class Feedback {
        public final String user;
        public final Map<String, String> parts = new LinkedHashMap<>();
        public String fileName;
        public int fileSize;

        Feedback(String user) {
            this.user = user;
        }
    }

    /** A log-collection task, what was uploaded for it and the outcome the app reported. */
    public static final class LogTask {
        public final String taskId = UUID.randomUUID().toString();
        public long expiredAt;
        public byte[] uploaded;
        public JsonObject status;
    }

    public static final class State {
        public final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<>());
        public final Map<String, LogTask> logTasks = new ConcurrentHashMap<>();
        /** The task handed out by /log_collection/task until its status is reported. */
        public volatile LogTask pendingTask;
        /** Extra intranet targets (name -> url) besides the stand-in's own, e.g. one that is down. */
        public final Map<String, String> extraPrivateTargets = new ConcurrentHashMap<>();
        /** Lab tool key -> on. */
        public final Map<String, Boolean> labTools = new ConcurrentHashMap<>(Map.of("feedback", true));

        /** Asks the app (at its next poll) for its logs; the task expires after ttlSeconds. */
        public LogTask requestLogs(long ttlSeconds) {
            LogTask task = new LogTask();
            task.expiredAt = System.currentTimeMillis() / 1000 + ttlSeconds;
            logTasks.put(task.taskId, task);
            pendingTask = task;
            return task;
        }
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private DiagRoutes() {
    }

    public static State of(StandInServer server) {
        return STATES.computeIfAbsent(server, s -> new State());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        State diag = of(s);

        s.route("GET", "/api/v1/it/net_diagnose/detail", r -> {
            st.account(r);
            String ping = "/diagnose/ping";
            List<Object> intranet = new ArrayList<>(List.of(obj("name", "intranet site", "url", st.baseUrl() + ping)));
            diag.extraPrivateTargets.forEach((name, url) -> intranet.add(obj("name", name, "url", url)));
            return obj("public_network", List.of(obj("name", "public site", "url", "http://localhost:" + s.port() + ping)),
                    "private_network", intranet);
        });
        s.route("GET", "/diagnose/ping", r -> "pong");

        s.route("POST", "/api/feedback/upload", r -> {
            Feedback feedback = new Feedback(st.account(r).userName);
            if (!r.isMultipart()) {
                throw new ApiError(400, "multipart body expected");
            }
            parseMultipart(r.body, feedback);
            if (feedback.fileName == null) {
                throw new ApiError(400, "no log file");
            }
            diag.feedbacks.add(feedback);
            st.record("/api/feedback/upload", r, feedback.user);
            return "ok";
        });

        s.route("GET", "/api/emgr/log_collection/task", r -> {
            st.account(r);
            LogTask task = diag.pendingTask;
            if (task == null) {
                return obj("task_info", null);
            }
            return obj("task_info", obj("task_id", task.taskId, "expired_at", task.expiredAt,
                    "url", st.baseUrl() + "/api/emgr/log_collection/upload?task_id=" + task.taskId));
        });
        s.route("PUT", "/api/emgr/log_collection/upload", r -> {
            LogTask task = diag.logTasks.get(r.query.get("task_id"));
            if (task == null) {
                throw new ApiError(404, "no such task");
            }
            if (r.body.length == 0) {
                throw new ApiError(400, "empty upload");
            }
            task.uploaded = r.body;
            return success();
        });
        s.route("POST", "/api/emgr/log_collection/status", r -> {
            String user = st.account(r).userName;
            JsonObject body = r.json();
            String taskId = body.has("task_id") && !body.get("task_id").isJsonNull() ? body.get("task_id").getAsString() : null;
            LogTask task = taskId == null ? null : diag.logTasks.get(taskId);
            if (task == null) {
                throw new ApiError(404, "no such task");
            }
            task.status = body;
            if (diag.pendingTask == task) {
                diag.pendingTask = null;
            }
            st.record("/api/emgr/log_collection/status", r, user);
            return success();
        });

        s.route("GET", "/api/emgr/it/tool/state", r -> {
            st.account(r);
            String key = r.query.get("key");
            List<Object> states = new ArrayList<>();
            for (Map.Entry<String, Boolean> tool : diag.labTools.entrySet()) {
                if (key == null || key.isEmpty() || key.equals(tool.getKey())) {
                    states.add(obj("key", tool.getKey(), "enabled", tool.getValue()));
                }
            }
            return states;
        });
    }

    /** Splits a multipart/form-data body (its first line is "--boundary") into the feedback's parts. */
    static void parseMultipart(byte[] body, Feedback into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            throw new ApiError(400, "bad multipart body");
        }
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        int pos = lineEnd + 2;
        while (pos < text.length()) {
            int headerEnd = text.indexOf("\r\n\r\n", pos);
            int next = text.indexOf(delimiter, pos);
            if (headerEnd < 0 || next < 0 || headerEnd > next) {
                break;
            }
            String headers = text.substring(pos, headerEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] value = text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                into.fileName = fileName;
                into.fileSize = value.length;
            } else if (name != null) {
                into.parts.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next + delimiter.length();
            if (text.startsWith("--", pos)) {
                break;
            }
            pos += 2;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = "; " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }
}
