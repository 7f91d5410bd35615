/*
 * Whether the last safe-mode check ran while the app was in the background (ApmCommonUtils.checkSafeMode).
 */
package unnamed;

public final class SafeModeState {
    public static boolean isLastCheckInBackground;

    private SafeModeState() {
    }
}
