/*
 * Shows the update download's progress (percent) in the safe-mode screen's progress dialog.
 */
package unnamed;

import com.bytedance.topgo.safemode.SafeModeActivity;

public final class ProgressRunnable implements Runnable {
    private final int progress;
    private final SafeModeActivity activity;

    public ProgressRunnable(int progress, SafeModeActivity activity) {
        this.progress = progress;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.performUploadProgress(progress);
    }
}
