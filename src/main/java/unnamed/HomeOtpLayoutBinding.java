/*
 * View binding of layout_home_otp (a merge layout inflated into HomeOtpLayout itself): title,
 * show-codes eye (statusIcon), countdown text (statusText), more button and the accounts list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class HomeOtpLayoutBinding implements ViewBinding {
    private final ViewGroup rootView;
    public final TextView title;
    public final ImageView statusIcon;
    public final TextView statusText;
    public final ImageView moreIcon;
    public final RecyclerView recyclerView;

    private HomeOtpLayoutBinding(ViewGroup rootView, TextView title, ImageView statusIcon, TextView statusText,
            ImageView moreIcon, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.title = title;
        this.statusIcon = statusIcon;
        this.statusText = statusText;
        this.moreIcon = moreIcon;
        this.recyclerView = recyclerView;
    }

    public static HomeOtpLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.layout_home_otp, parent);
        return bind(parent);
    }

    public static HomeOtpLayoutBinding bind(ViewGroup view) {
        int id = R.id.tv_otp_title;
        TextView title = ViewBindings.findChildViewById(view, id);
        if (title != null) {
            id = R.id.iv_otp_status;
            ImageView statusIcon = ViewBindings.findChildViewById(view, id);
            if (statusIcon != null) {
                id = R.id.tv_otp_status;
                TextView statusText = ViewBindings.findChildViewById(view, id);
                if (statusText != null) {
                    id = R.id.iv_otp_more;
                    ImageView moreIcon = ViewBindings.findChildViewById(view, id);
                    if (moreIcon != null) {
                        id = R.id.rv_otp;
                        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                        if (recyclerView != null) {
                            return new HomeOtpLayoutBinding(view, title, statusIcon, statusText, moreIcon, recyclerView);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
