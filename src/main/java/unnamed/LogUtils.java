/*
 * String joins the log and URL code shares (file names, log lines, endpoint URLs). The log calls
 * once here are SdkUtils.logInfo/logWarn/logError/logDebug; the store reads are AppConfig's.
 */
package unnamed;

public final class LogUtils {
    private LogUtils() {
    }

    public static String concat(String first, String separator, String second) {
        return first + separator + second;
    }

    /** A builder holding prefix + value + suffix, for the caller to append more. */
    public static StringBuilder formatParts(String prefix, Object value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** host + path, e.g. "https://a.example" + "/api/x". */
    public static String joinUrl(String host, String path) {
        return host + path;
    }

    /** Debug output of the log sender (off). */
    public static boolean debugEnabled = false;

    /** A leftover debug-log call of the log sender whose message was dropped: logs the tag only. */
    public static void dump() {
        SdkUtils.bracketTag("AppLog");
    }
}
