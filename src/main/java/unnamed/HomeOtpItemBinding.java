/*
 * View binding of item_home_otp: one account of the home OTP card.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class HomeOtpItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView issuer;
    public final TextView account;
    public final TextView code;
    public final ImageView delete;

    private HomeOtpItemBinding(ConstraintLayout rootView, TextView issuer, TextView account, TextView code, ImageView delete) {
        this.rootView = rootView;
        this.issuer = issuer;
        this.account = account;
        this.code = code;
        this.delete = delete;
    }

    public static HomeOtpItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.item_home_otp, parent, attachToParent));
    }

    public static HomeOtpItemBinding bind(View view) {
        int id = R.id.tv_otp_issuer;
        TextView issuer = ViewBindings.findChildViewById(view, id);
        if (issuer != null) {
            id = R.id.tv_otp_account;
            TextView account = ViewBindings.findChildViewById(view, id);
            if (account != null) {
                id = R.id.tv_otp_code;
                TextView code = ViewBindings.findChildViewById(view, id);
                if (code != null) {
                    id = R.id.iv_otp_delete;
                    ImageView delete = ViewBindings.findChildViewById(view, id);
                    if (delete != null) {
                        return new HomeOtpItemBinding((ConstraintLayout) view, issuer, account, code, delete);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
