/*
 * Click handler for the PC-scan result screen. Mode 0 behaves like back. Any other mode opens the
 * native scanner, tagged with the login-by-scan-PC source, and finishes this screen so that back
 * doesn't return to it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bytedance.topgo.activity.ScannerNativeActivity;
import com.bytedance.topgo.loginv2.activity.LoginV2ScanPCResultActivity;

public final class ScanPcClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginV2ScanPCResultActivity activity;

    public ScanPcClickListener(LoginV2ScanPCResultActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginV2ScanPCResultActivity resultActivity = this.activity;
        switch (this.mode) {
            case 0:
                resultActivity.onBackPressed();
                break;
            default:
                Intent intent = new Intent(resultActivity, ScannerNativeActivity.class);
                intent.putExtra("from_page", "login_by_scan_pc");
                resultActivity.startActivity(intent);
                resultActivity.finish();
        }

    }
}
