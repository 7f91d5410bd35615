/*
 * Runnable that enforces a page-load timeout on a BaseWebViewWrapperActivity. A check task (any
 * mode but 0) wraps an ActivityHolder. When the page is still loading, the check posts a mode-0
 * task that wraps the check task itself to the UI thread, then clears the activity's handler
 * queue.
 */
package com.bytedance.topgo.base;

import com.volcengine.corplink.R;

import unnamed.SdkUtils;

public final class LoadTimeoutTask implements Runnable {
    public final int mode;
    public final Object target;

    public LoadTimeoutTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // Mode 0 aborts the page load as timed out; any other mode checks whether the page is still loading.
    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
                {
                // In mode 0 the target is the check task, and that task's own target is the
                // holder, so both casts depend on how the check path builds this task.
                final ActivityHolder holder = (ActivityHolder)((LoadTimeoutTask)this.target).target;

                holder.activity.mWebView.stopLoading();
                SdkUtils.logError(BaseWebViewActivity.logTag, "[-] timeout....", null);
                holder.activity.mIsError = true;


                BaseWebViewWrapperActivity wrapper = holder.activity;
                // The timeout title has no URL prefix, so it becomes the toolbar title, and false
                // shows the error panel and completes the progress line.
                wrapper.onReceivedTitle(null, wrapper.getString(R.string.webview_toolbar_timeout), false);

                    break;
                }

            default:

                String tag = BaseWebViewActivity.logTag;
                BaseWebViewWrapperActivity activity = ((ActivityHolder)this.target).activity;
                activity.mWebView.getProgress();
                SdkUtils.bracketTag(tag);
                // At progress 100 the page has finished, so nothing is posted.
                if (activity.mWebView.getProgress() < 100) {
                    SdkUtils.bracketTag(BaseWebViewActivity.logTag);
                    activity.runOnUiThread(new LoadTimeoutTask(this, 0));
                    // Clearing every pending callback stops later queued checks from firing once
                    // the timeout is posted.
                    activity.mHandler.removeCallbacksAndMessages(null);
                }
                break;
        }
    }
}
