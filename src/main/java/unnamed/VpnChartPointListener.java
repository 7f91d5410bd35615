/*
 * Forwards chart point selections to one of two static handlers on the activity, chosen by kind.
 * Kind 0 goes to the primary handler and any other value to the secondary one, with the point's id
 * passed after its coordinates.
 */
package unnamed;

import com.bytedance.topgo.activity.VpnChartActivity;

public final class VpnChartPointListener implements ChartPointListener {
    public final int kind;
    public final VpnChartActivity activity;

    public VpnChartPointListener(VpnChartActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChartPoint(Object id, float x, float y) {
        switch (this.kind) {
            case 0:
                VpnChartActivity.handleChartPointPrimary(this.activity, x, y, id);
                return;
            default:
                VpnChartActivity.handleChartPointSecondary(this.activity, x, y, id);
                return;
        }
    }
}
