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

public final class ViewBinding2 implements ViewBinding {
    public final View rootView;
    public LoadingButton loginButton;
    public LoadingButton loadingButton;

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
}
