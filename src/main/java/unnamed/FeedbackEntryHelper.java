/*
 * Whether the feedback entry is shown: the server's "feedback" tool flag (feedbackEnabled, set by
 * MainActivity), the tenant's hidden-feedback option, and activation codes that never show it.
 */
package unnamed;

import java.util.Locale;

public final class FeedbackEntryHelper {
    public static volatile boolean feedbackEnabled = true;

    private FeedbackEntryHelper() {
    }

    public static boolean isFeedbackVisible(String activateCode, boolean hiddenFeedback) {
        if (hiddenFeedback || !feedbackEnabled) {
            return false;
        }
        String code = activateCode == null ? "" : activateCode.toLowerCase(Locale.ROOT);
        switch (code) {
            case "bytedance":
            case "douyin":
            case "tiktok":
                return false;
            default:
                return true;
        }
    }
}
