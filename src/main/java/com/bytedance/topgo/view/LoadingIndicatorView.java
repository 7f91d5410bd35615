/*
 * An indeterminate progress spinner that avoids flicker: a show request waits 500 ms before the
 * spinner appears, and once shown it stays at least 500 ms. The pending show/hide tasks
 * (LoadingIndicatorToggle) and their flags are fields so the code that drives a loading button can
 * queue and reset them directly.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import unnamed.LoadingIndicatorToggle;

public class LoadingIndicatorView extends ProgressBar {
    private static final long MIN_SHOW_TIME = 500L;
    private static final long MIN_DELAY = 500L;

    /** When the spinner became visible, or -1 while it is not shown. */
    public long startTime = -1L;
    public boolean postedHide;
    public boolean postedShow;
    public boolean dismissed;
    public final Runnable delayedHide = new LoadingIndicatorToggle(this, 0);
    public final Runnable delayedShow = new LoadingIndicatorToggle(this, 1);

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setIndeterminate(true);
    }

    /** Shows the spinner after the delay unless hide() comes first. */
    public void show() {
        startTime = -1L;
        dismissed = false;
        removeCallbacks(delayedHide);
        postedHide = false;
        if (!postedShow) {
            postDelayed(delayedShow, MIN_DELAY);
            postedShow = true;
        }
    }

    /** Hides the spinner, after the rest of its minimum show time when it is visible. */
    public void hide() {
        dismissed = true;
        removeCallbacks(delayedShow);
        postedShow = false;
        long shownFor = System.currentTimeMillis() - startTime;
        if (startTime == -1L || shownFor >= MIN_SHOW_TIME) {
            setVisibility(View.GONE);
            startTime = -1L;
        } else if (!postedHide) {
            postDelayed(delayedHide, MIN_SHOW_TIME - shownFor);
            postedHide = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(delayedHide);
        removeCallbacks(delayedShow);
        postedHide = false;
        postedShow = false;
    }
}
