/*
 * A letter heading row of the country-code picker (CountryCodeAdapter).
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CountryLetterViewHolder extends RecyclerView.ViewHolder {
    public final ItemCountryLetterBinding binding;

    public CountryLetterViewHolder(ItemCountryLetterBinding binding) {
        super((View) binding.root);
        this.binding = binding;
    }
}
