/*
 * Shows a flat list of country entries in a RecyclerView, where some entries are letter headings
 * and the rest are countries with a calling code and a name. getItemViewType picks the row kind
 * from isLetter, onCreateViewHolder inflates and checks the matching layout, and onBindViewHolder
 * fills the holder from the entry at that position. submitList replaces the whole list.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.bean.CountryInfoItemBean;
import com.volcengine.corplink.R;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class CountryCodeAdapter extends RecyclerView.Adapter {

    /**
     * Holds headings and countries in display order; an index here is the adapter position.
     */
    public final ArrayList<CountryInfoItemBean> items = new ArrayList<>();
    /**
     * The two type constants must differ, because onCreateViewHolder picks the layout only by
     * comparing against letterViewType.
     */
    public final int letterViewType = 2;
    public final int itemViewType = 1;

    public ValueCallback itemListener;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int position) {
        CountryInfoItemBean countryInfoItemBean = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(countryInfoItemBean, "get(...)");
        return countryInfoItemBean.isLetter() ? this.letterViewType : this.itemViewType;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        CountryInfoItemBean countryInfoItemBean = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(countryInfoItemBean, "get(...)");
        // A letter heading shows only its name; holders of any other type are left untouched.
        if (!(viewHolder instanceof CountryLetterViewHolder)) {
            if (viewHolder instanceof CountryCodeViewHolder) {
                CountryCodeViewHolder countryCodeViewHolder = (CountryCodeViewHolder) viewHolder;
                // The entry is stored on the holder, so it stays tied to the row after binding.
                countryCodeViewHolder.item = countryInfoItemBean;
                // The first view gets the calling code and the second gets the name. The third is
                // shown (0) unless the entry is marked last, in which case it is gone (8).
                ItemCountryCodeBinding itemCountryCodeBinding = countryCodeViewHolder.binding;
                ((TextView) itemCountryCodeBinding.firstView).setText(countryInfoItemBean.getIntlCallingCode());
                ((TextView) itemCountryCodeBinding.secondView).setText(countryInfoItemBean.getName());
                ((View) itemCountryCodeBinding.thirdView).setVisibility(!countryInfoItemBean.isLast() ? View.VISIBLE : View.GONE);
                return;
            }
            return;
        }
        ((TextView) ((CountryLetterViewHolder) viewHolder).binding.firstView).setText(countryInfoItemBean.getName());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Any view type other than letterViewType gets the country row layout.
        if (viewType == this.letterViewType) {
            View view = LayoutInflaterUtil.inflate(viewGroup, R.layout.item_country_code_letter, viewGroup, false);
            TextView letterView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_letter);
            if (letterView == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.tv_letter)));
            }
            return new CountryLetterViewHolder(new ItemCountryLetterBinding(9, (ConstraintLayout) view, letterView, false));
        }
        View view = LayoutInflaterUtil.inflate(viewGroup, R.layout.item_country_code, viewGroup, false);
        // missingId follows the lookup in progress, so the exception names the first required
        // child that is absent. For example, it names tv_country_name when only the code view
        // exists.
        int missingId = R.id.tv_country_code;
        TextView codeView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_country_code);
        if (codeView != null) {
            missingId = R.id.tv_country_name;
            TextView nameView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_country_name);
            if (nameView != null) {
                missingId = R.id.v_line;
                View lineView = ViewBindings.findChildViewById(view, R.id.v_line);
                if (lineView != null) {
                    return new CountryCodeViewHolder(this, new ItemCountryCodeBinding((ConstraintLayout) view, codeView, nameView, lineView, 11, false));
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public final void submitList(List<CountryInfoItemBean> list) {
        Intrinsics.checkNotNullParameter(list, "data");
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        this.items.clear();
        this.items.addAll(list);
        // The item count may change, so the whole list is refreshed
        notifyDataSetChanged();
    }
}
