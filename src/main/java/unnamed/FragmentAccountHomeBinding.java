/*
 * View binding of the account-settings home (layout fragment_account_home): the name, e-mail,
 * mobile, password, passkey and log rows, the spacer above the editable rows and the toolbar.
 * AccountSecurityHomeFragment looks the views up itself and hands them to the constructor.
 */
package unnamed;

import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.InfoLayout;

public final class FragmentAccountHomeBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final InfoLayout emailItem;
    public final InfoLayout logItem;
    public final InfoLayout mobileItem;
    public final InfoLayout nameItem;
    public final InfoLayout passkeyItem;
    public final InfoLayout pwdItem;
    public final Space spaceTop;
    public final ToolbarBinding toolbar;

    public FragmentAccountHomeBinding(ConstraintLayout rootView, InfoLayout emailItem, InfoLayout logItem,
            InfoLayout mobileItem, InfoLayout nameItem, InfoLayout passkeyItem, InfoLayout pwdItem, Space spaceTop,
            ToolbarBinding toolbar, int kind) {
        this.rootView = rootView;
        this.emailItem = emailItem;
        this.logItem = logItem;
        this.mobileItem = mobileItem;
        this.nameItem = nameItem;
        this.passkeyItem = passkeyItem;
        this.pwdItem = pwdItem;
        this.spaceTop = spaceTop;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
