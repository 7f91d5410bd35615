/*
 * One listener class serves several buttons of a BaseWebViewWrapperActivity. The action code fixed
 * in the constructor chooses what a click does, and the activity is held so each branch can act on
 * it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bytedance.topgo.activity.DiagnoseProcessActivity;
import com.bytedance.topgo.base.BaseWebViewWrapperActivity;

public final class WebViewActivityClickListener implements View.OnClickListener {
    public final int action;
    public final BaseWebViewWrapperActivity activity;

    public WebViewActivityClickListener(BaseWebViewWrapperActivity baseWebViewWrapperActivity, int action) {
        this.action = action;
        this.activity = baseWebViewWrapperActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BaseWebViewWrapperActivity baseWebViewWrapperActivity = this.activity;
        // 0 starts DiagnoseProcessActivity and 1 finishes the activity. 2 to 5 call the activity's
        // static helpers to show the more dialog, copy the page link, open the page in a browser
        // and open feedback. Any other code dismisses the more dialog, so an unexpected code never
        // throws.
        switch (this.action) {
            case 0:
                baseWebViewWrapperActivity.startActivity(new Intent(baseWebViewWrapperActivity, DiagnoseProcessActivity.class));
                return;
            case 1:
                baseWebViewWrapperActivity.finish();
                return;
            case 2:
                BaseWebViewWrapperActivity.showMoreDialog(baseWebViewWrapperActivity);
                return;
            case 3:
                BaseWebViewWrapperActivity.copyPageLink(baseWebViewWrapperActivity);
                return;
            case 4:
                BaseWebViewWrapperActivity.openInBrowser(baseWebViewWrapperActivity);
                return;
            case 5:
                BaseWebViewWrapperActivity.openFeedback(baseWebViewWrapperActivity);
                return;
            default:
                BaseWebViewWrapperActivity.dismissMoreDialog(baseWebViewWrapperActivity);
                return;
        }
    }
}
