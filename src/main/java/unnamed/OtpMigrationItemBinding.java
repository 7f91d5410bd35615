/*
 * View binding of item_otp_migration: one account on the OTP export screen.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class OtpMigrationItemBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final CheckBox checkBox;
    public final TextView issuer;
    public final TextView account;

    private OtpMigrationItemBinding(LinearLayout rootView, CheckBox checkBox, TextView issuer, TextView account) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.issuer = issuer;
        this.account = account;
    }

    /**
     * Passing parent gives the row's root layout params from the parent even when attachToParent
     * is false; a list adapter passes false because the RecyclerView adds rows itself.
     */
    public static OtpMigrationItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.item_otp_migration, parent, attachToParent));
    }

    /**
     * Checks the checkbox, issuer text and account text in that order, updating id before each
     * lookup. A null result skips the rest and reaches the throw below with the failing view's id.
     */
    public static OtpMigrationItemBinding bind(View view) {
        int id = R.id.cb_otp_migration;
        CheckBox checkBox = ViewBindings.findChildViewById(view, id);
        if (checkBox != null) {
            id = R.id.tv_otp_migration_issuer;
            TextView issuer = ViewBindings.findChildViewById(view, id);
            if (issuer != null) {
                id = R.id.tv_otp_migration_account;
                TextView account = ViewBindings.findChildViewById(view, id);
                if (account != null) {
                    // Casts the item's root to LinearLayout; any other root type throws
                    // ClassCastException.
                    return new OtpMigrationItemBinding((LinearLayout) view, checkBox, issuer, account);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
