/*
 * View binding of fragment_account_mfa (MfaFragment): toolbar, message, code input with its send
 * link, the submit button and the link to the account's other method.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.view.LoadingButton;
import com.volcengine.corplink.R;

/**
 * Each field comes from a lookup in bind that throws on null, unless the object is built through
 * the public constructor, which stores its arguments unchecked.
 */
public final class AccountMfaBinding implements ViewBinding {
    public final LinearLayout root;
    public final ToolbarBinding toolbar;
    public final TextView messageText;
    public final EditText codeInput;
    public final TextView sendButton;
    public final LoadingButton submitButton;
    public final TextView switchText;

    public AccountMfaBinding(LinearLayout root, ToolbarBinding toolbar, TextView messageText, EditText codeInput,
            TextView sendButton, LoadingButton submitButton, TextView switchText) {
        this.root = root;
        this.toolbar = toolbar;
        this.messageText = messageText;
        this.codeInput = codeInput;
        this.sendButton = sendButton;
        this.submitButton = submitButton;
        this.switchText = switchText;
    }

    public static AccountMfaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and adds the view to parent only when asked; parent must then be
        // non-null.
        View view = inflater.inflate(R.layout.fragment_account_mfa, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static AccountMfaBinding bind(View view) {
        // The order of ids fixes the casts below: views[0] is the toolbar, views[1] the message,
        // and so on through views[5], the switch link; reordering one list without the other casts
        // the wrong view.
        int[] ids = {R.id.toolbar, R.id.tv_mfa_message, R.id.et_mfa_code, R.id.tv_mfa_send, R.id.btn_mfa_submit,
                R.id.tv_mfa_switch};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            // Stops at the first id whose lookup returned null and names that resource in the
            // exception.
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        // The root must be a LinearLayout or the cast throws; the toolbar view goes through
        // ToolbarBinding.bind.
        return new AccountMfaBinding((LinearLayout) view, ToolbarBinding.bind(views[0]), (TextView) views[1],
                (EditText) views[2], (TextView) views[3], (LoadingButton) views[4], (TextView) views[5]);
    }

    @Override
    public View getRoot() {
        // Returns the root passed to the constructor, which is the inflated layout when the object
        // is built by bind.
        return root;
    }
}
