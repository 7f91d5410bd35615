/*
 * A country row of the country-code picker (CountryCodeAdapter): its binding and the country it
 * shows; a click hands that country to the adapter's itemListener (SwitchClickListener kind 21).
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.bean.CountryInfoItemBean;

public final class CountryCodeViewHolder extends RecyclerView.ViewHolder {
    public final ItemCountryCodeBinding binding;
    public CountryInfoItemBean item;

    public CountryCodeViewHolder(CountryCodeAdapter adapter, ItemCountryCodeBinding binding) {
        super((View) binding.root);
        this.binding = binding;
        itemView.setOnClickListener(new SwitchClickListener(21, this, adapter));
    }
}
