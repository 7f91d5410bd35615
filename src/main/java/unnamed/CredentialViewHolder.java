/*
 * Holds one credential row of a RecyclerView, built from a binding whose value is the row's
 * ConstraintLayout root. The root gets a SwitchClickListener of kind 23, which receives this
 * holder and the adapter.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.fido_sdk.api.IAuthApi;

public final class CredentialViewHolder extends RecyclerView.ViewHolder {
    public final ViewBindingHolder binding;
    public IAuthApi.CredentialSelectionItem selectedItem;

    public CredentialViewHolder(final CredentialAdapter adapter, ViewBindingHolder itemView) {
        super((ConstraintLayout) itemView.value);
        this.binding = itemView;
        ((ConstraintLayout) itemView.value).setOnClickListener(new SwitchClickListener(23, this, adapter));
    }
}
