/*
 * Lists the multi-factor sign-in types from a list of type keys, showing each as a localised label
 * with a divider below every row but the last. The list is kept exactly as passed to the
 * constructor and never copied, so any later change to it needs the usual RecyclerView notify
 * calls.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.TopGoApplication;
import com.volcengine.corplink.R;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class MfaTypeAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; the view holder also reads its size to find the last row.
     */
    public final ArrayList<String> mfaTypes;

    public ItemClickListener mfaListener;

    public MfaTypeAdapter(ArrayList<String> arrayList) {
        this.mfaTypes = arrayList;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.mfaTypes.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder is cast to MfaTypeViewHolder, the only kind of holder onCreateViewHolder
        // makes.
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        String mfaType = this.mfaTypes.get(position);
        MfaTypeViewHolder mfaTypeViewHolder = (MfaTypeViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(mfaType, "mfaType");
        mfaTypeViewHolder.mfaType = mfaType;
        String label;
        // Known keys map to string resources, and any other key gets an empty label; for example,
        // "sms" shows blank text.
        switch (mfaType) {
            case "mobile":
                label = TopGoApplication.instance.getString(R.string.account_mobile_sms);
                break;
            case "passkey":
                label = TopGoApplication.instance.getString(R.string.login_auth_passkey);
                break;
            case "otp":
                label = TopGoApplication.instance.getString(R.string.login_type_otp_msg);
                break;
            case "email":
                label = TopGoApplication.instance.getString(R.string.login_v2_email_code);
                break;
            case "password":
                label = TopGoApplication.instance.getString(R.string.wifi_password);
                break;
            default:
                label = "";
                break;
        }
        Intrinsics.checkNotNull(label);
        DecodeResult binding = mfaTypeViewHolder.binding;
        ((TextView) binding.firstView).setText(label);
        // The divider is hidden only at the last position; with three types, that is the row at
        // position 2. 8 is View.GONE.
        if (mfaTypeViewHolder.getAdapterPosition() == mfaTypeViewHolder.adapter.mfaTypes.size() - 1) {
            ((View) binding.secondView).setVisibility(View.GONE);
        } else {
            ((View) binding.secondView).setVisibility(View.VISIBLE);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflaterUtil.inflate(parent, R.layout.item_login_v2_mfa_type, parent, false);
        // missingId tracks the lookup in progress, so the exception names the first required view
        // that is absent.
        int missingId = R.id.tv_mfa_type;
        TextView typeView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_mfa_type);
        if (typeView != null) {
            missingId = R.id.v_line;
            View lineView = ViewBindings.findChildViewById(view, R.id.v_line);
            if (lineView != null) {
                return new MfaTypeViewHolder(this, new DecodeResult(21, (ConstraintLayout) view, typeView, lineView));
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
