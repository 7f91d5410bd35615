/*
 * View binding of the MFA push approval screen (layout activity_mfa_push_confirm): logo, title,
 * description, the requesting device and source IP, the confirm / cancel / close buttons and the
 * close icon. MfaPushConfirmActivity looks the views up itself.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMfaPushConfirmBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final TextView btnCancel;
    public final TextView btnClose;
    public final TextView btnConfirm;
    public final ImageView ivClose;
    public final ImageView ivLogo;
    public final TextView tvDesc;
    public final TextView tvDevice;
    public final TextView tvSourceip;
    public final TextView tvTitle;

    public ActivityMfaPushConfirmBinding(ConstraintLayout rootView, TextView btnCancel, TextView btnClose,
            TextView btnConfirm, ImageView ivClose, ImageView ivLogo, TextView tvDesc, TextView tvDevice,
            TextView tvSourceip, TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnClose = btnClose;
        this.btnConfirm = btnConfirm;
        this.ivClose = ivClose;
        this.ivLogo = ivLogo;
        this.tvDesc = tvDesc;
        this.tvDevice = tvDevice;
        this.tvSourceip = tvSourceip;
        this.tvTitle = tvTitle;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
