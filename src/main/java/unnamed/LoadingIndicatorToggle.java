/*
 * Runs as a posted task that either hides or shows a loading indicator, chosen by mode. It also
 * clears the matching pending-post flag, so the view knows the task has run.
 */
package unnamed;

import android.view.View;

import com.bytedance.topgo.view.LoadingIndicatorView;

public final class LoadingIndicatorToggle implements Runnable {
    public final LoadingIndicatorView indicator;
    public final int mode;

    public LoadingIndicatorToggle(LoadingIndicatorView indicator, int mode) {
        this.mode = mode;
        this.indicator = indicator;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            // Mode 0 hides the indicator: startTime -1 marks that no show is in progress.
            case 0:
                this.indicator.postedHide = false;
                this.indicator.startTime = -1L;
                this.indicator.setVisibility(View.GONE);
                return;
            // Any other mode shows the indicator, unless it was dismissed in the meantime;
            // startTime records when the show began.
            default:
                this.indicator.postedShow = false;
                if (!this.indicator.dismissed) {
                    this.indicator.startTime = System.currentTimeMillis();
                    this.indicator.setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }
}
