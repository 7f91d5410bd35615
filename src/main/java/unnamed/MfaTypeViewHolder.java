/*
 * A row of MfaTypeAdapter: the MFA type key it shows and its binding (DecodeResult kind 21: first
 * the root, firstView the label, secondView the divider). A tap hands the type to the adapter's
 * mfaListener (SwitchClickListener kind 22).
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class MfaTypeViewHolder extends RecyclerView.ViewHolder {
    public final MfaTypeAdapter adapter;
    public final DecodeResult binding;
    public String mfaType;

    public MfaTypeViewHolder(MfaTypeAdapter adapter, DecodeResult binding) {
        super((View) binding.first);
        this.adapter = adapter;
        this.binding = binding;
        itemView.setOnClickListener(new SwitchClickListener(22, this, adapter));
    }
}
