/*
 * The retry button under a web page's error panel: loads the last requested address again.
 */
package com.bytedance.topgo.base;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final BaseWebViewActivity activity;

    public RetryClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadUrl(activity.mCurrentUrl);
    }
}
