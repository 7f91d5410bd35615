/*
 * Fills one spinner row with an account type's label and icon. The two views are looked up once,
 * when the holder is made. bindItem(position) then sets the text from the adapter's getItem and picks a
 * drawable from the raw string in the adapter's items.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.volcengine.corplink.R;

public final class AccountTypeViewHolder {
    public final LoginAccountSpinnerAdapter adapter;
    public final TextView accountTypeText;
    public final ImageView accountTypeIcon;

    public AccountTypeViewHolder(LoginAccountSpinnerAdapter adapter, View view) {
        this.adapter = adapter;
        // A null view leaves both fields null, and bindItem then does nothing.
        this.accountTypeText = view != null ? (TextView) view.findViewById(R.id.tv_account_type) : null;
        this.accountTypeIcon = view != null ? (ImageView) view.findViewById(R.id.iv_account_type) : null;
    }

    public final void bindItem(int position) {
        TextView textView = this.accountTypeText;
        if (textView != null) {
            textView.setText(this.adapter.getItem(position));
        }
        ImageView imageView = this.accountTypeIcon;
        if (imageView != null) {
            String accountType = this.adapter.getItems().get(position);
            // Stays 0 for any string other than mobile, userid or email, and that 0 is what
            // setImageResource receives.
            int iconRes = 0;
            // Matches by hash code first and then by equals, so a string that only shares a hash
            // falls through and keeps 0.
            switch (accountType.hashCode()) {
                case -1068855134:
                    if (accountType.equals("mobile")) {
                        iconRes = R.drawable.ic_login_v2_phone;
                        break;
                    }
                    break;
                case -836029914:
                    if (accountType.equals("userid")) {
                        iconRes = R.drawable.ic_login_v2_student_id;
                        break;
                    }
                    break;
                case 96619420:
                    if (accountType.equals("email")) {
                        iconRes = R.drawable.ic_login_v2_email;
                        break;
                    }
                    break;
            }
            imageView.setImageResource(iconRes);
        }
    }
}
