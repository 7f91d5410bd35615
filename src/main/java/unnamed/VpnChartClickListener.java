/*
 * Forwards clicks to one of three static VpnChartActivity handlers, chosen by kind, and passes
 * each one the activity and the clicked view.
 */
package unnamed;

import android.view.View;

import com.bytedance.topgo.activity.VpnChartActivity;

public final class VpnChartClickListener implements View.OnClickListener {
    /**
     * 0 picks onPrimaryClick, 1 picks onSecondaryClick, and every other value picks
     * onDefaultClick.
     */
    public final int kind;
    public final VpnChartActivity activity;

    public VpnChartClickListener(VpnChartActivity vpnChartActivity, int kind) {
        this.kind = kind;
        this.activity = vpnChartActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                VpnChartActivity.onPrimaryClick(this.activity, view);
                return;
            case 1:
                VpnChartActivity.onSecondaryClick(this.activity, view);
                return;
            default:
                VpnChartActivity.onDefaultClick(this.activity, view);
                return;
        }
    }
}
