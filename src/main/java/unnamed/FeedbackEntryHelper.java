/*
 * Whether the feedback entry is shown: the server's "feedback" tool flag (feedbackEnabled, set by
 * MainActivity) and the tenant's hidden-feedback option.
 */
package unnamed;

public final class FeedbackEntryHelper {
    public static volatile boolean feedbackEnabled = true;

    private FeedbackEntryHelper() {
    }

    public static boolean isFeedbackVisible(String activateCode, boolean hiddenFeedback) {
        return !hiddenFeedback && feedbackEnabled;
    }
}
