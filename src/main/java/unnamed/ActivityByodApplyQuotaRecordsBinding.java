/*
 * The views of the quota application records screen (layout activity_byod_apply_quota_records)
 * that BYODApplyQuotaRecordsActivity works with; the activity looks them up itself.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Only a holder: it does no lookups or null checks, so every field is whatever the activity passed
 * in.
 */
public final class ActivityByodApplyQuotaRecordsBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView rvApplyRecords;
    /**
     * Already a bound LayoutTitlebarBinding, not a raw view.
     */
    public final LayoutTitlebarBinding toolbar;
    public final TextView tvApplyLabelSecondary;

    /**
     * root is stored as rootView, which getRoot returns; arguments are kept in the order given.
     */
    public ActivityByodApplyQuotaRecordsBinding(ConstraintLayout root, SmartRefreshLayout refreshLayout,
            RecyclerView rvApplyRecords, LayoutTitlebarBinding toolbar, TextView tvApplyLabelSecondary) {
        this.rootView = root;
        this.refreshLayout = refreshLayout;
        this.rvApplyRecords = rvApplyRecords;
        this.toolbar = toolbar;
        this.tvApplyLabelSecondary = tvApplyLabelSecondary;
    }

    /**
     * Returns the ConstraintLayout given as root, typed as View.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
