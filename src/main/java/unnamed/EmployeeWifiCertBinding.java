/*
 * View binding of the employee Wi-Fi certificate page (layout fragment_employee_wifi_cert).
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.view.DrawableCenterTextView;
import com.bytedance.topgo.view.LoadingButton;
import com.volcengine.corplink.R;

/**
 * Views of the inflated certificate page. Instances come only from inflate, because the
 * constructor is private.
 */
public final class EmployeeWifiCertBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final LayoutTitlebarBinding titlebar;
    public final TextView tvWifiName;
    public final DrawableCenterTextView certTips;
    public final LoadingButton btnConnect;
    public final CertProgressView progressView;

    private EmployeeWifiCertBinding(ConstraintLayout root, LayoutTitlebarBinding titlebar, TextView tvWifiName,
            DrawableCenterTextView certTips, LoadingButton btnConnect, CertProgressView progressView) {
        this.root = root;
        this.titlebar = titlebar;
        this.tvWifiName = tvWifiName;
        this.certTips = certTips;
        this.btnConnect = btnConnect;
        this.progressView = progressView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the caller must attach the root itself. Throws
     * NullPointerException naming the first of the five ids missing from the layout.
     */
    public static EmployeeWifiCertBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_employee_wifi_cert, null, false);
        // The id order must match the constructor arguments and the casts below. found[0] is bound
        // as the included title bar's own binding.
        int[] ids = {R.id.layout_titlebar, R.id.tv_wifi_name, R.id.tv_cert_tips, R.id.btn_connect, R.id.progress_view};
        View[] found = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            found[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (found[i] == null) {
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        // The top view of the layout must be a ConstraintLayout, or this cast throws
        // ClassCastException.
        return new EmployeeWifiCertBinding((ConstraintLayout) view, LayoutTitlebarBinding.bind(found[0]), (TextView) found[1],
                (DrawableCenterTextView) found[2], (LoadingButton) found[3], (CertProgressView) found[4]);
    }
}
