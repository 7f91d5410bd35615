/*
 * Where APM error events go: reportUrl is the APM error endpoint (none is configured in this app,
 * so reports are dropped) and header is the report header, built once and kept here.
 */
package unnamed;

import org.json.JSONObject;

public final class ErrorReporter {
    public static volatile String reportUrl;
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public volatile JSONObject header;

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }
}
