/*
 * View binding shared by the sign-in password pages (fragment_login_password: loginButton, the
 * LoadingButton of the password page; fragment_login_password_radius: loadingButton, that of the
 * RADIUS password page) and the guest Wi-Fi empty page (wifiName, firstAction, secondAction, added
 * by the Wi-Fi work). The views a layout lacks stay null.
 */
package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;
import com.volcengine.corplink.R;

public final class ViewBinding2 implements ViewBinding {
    public final View rootView;
    public LoadingButton loginButton;
    public LoadingButton loadingButton;
    /** Guest Wi-Fi empty page: the guest network's name and its two actions (authorise a visitor, own account). */
    public View wifiName;
    public View firstAction;
    public View secondAction;

    /** A sign-in password page: its root and its submit button (both names point at it). */
    public ViewBinding2(View rootView, LoadingButton submitButton) {
        this.rootView = rootView;
        this.loginButton = submitButton;
        this.loadingButton = submitButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** The guest Wi-Fi empty page's content (layout_guest_wifi_content). */
    public static ViewBinding2 bind(View view) {
        int[] ids = {R.id.tv_guest_wifi_name, R.id.tv_guest_first_action, R.id.tv_guest_second_action};
        View[] found = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            found[i] = androidx.viewbinding.ViewBindings.findChildViewById(view, ids[i]);
            if (found[i] == null) {
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        ViewBinding2 binding = new ViewBinding2(view, null);
        binding.wifiName = found[0];
        binding.firstAction = found[1];
        binding.secondAction = found[2];
        return binding;
    }
}
