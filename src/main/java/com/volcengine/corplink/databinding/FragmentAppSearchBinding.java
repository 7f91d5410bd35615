/*
 * The app search's views (layout fragment_app_search), made by HomeAppSearchFragment through
 * inflate: title bar, search box, recently opened apps, results and the "no app matches" block.
 */
package com.volcengine.corplink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

import unnamed.LayoutTitlebarBinding;

/**
 * Instances normally come from bind, which checks every required view first, so each field below
 * is non-null once bind returns an instance.
 */
public final class FragmentAppSearchBinding implements ViewBinding {
    /** The "no app matches" block. */
    public static final class EmptyBinding implements ViewBinding {
        public final LinearLayout root;

        /**
         * Wraps the empty block's LinearLayout; the constructor is package-private, so only code
         * in this package, here bind, creates one.
         */
        EmptyBinding(LinearLayout root) {
            this.root = root;
        }

        @Override
        public View getRoot() {
            return root;
        }
    }

    public final ConstraintLayout root;
    public final LayoutTitlebarBinding layoutTitlebar;
    public final EditText etSearch;
    public final TextView tvHistoryLabel;
    public final RecyclerView rvHistory;
    public final TextView tvResultLabel;
    public final RecyclerView rvSearchResult;
    public final EmptyBinding layoutEmpty;

    /**
     * Private: the only caller is bind, and it calls this only after all seven child lookups have
     * succeeded.
     */
    private FragmentAppSearchBinding(ConstraintLayout root, LayoutTitlebarBinding layoutTitlebar, EditText etSearch,
            TextView tvHistoryLabel, RecyclerView rvHistory, TextView tvResultLabel, RecyclerView rvSearchResult,
            EmptyBinding layoutEmpty) {
        this.root = root;
        this.layoutTitlebar = layoutTitlebar;
        this.etSearch = etSearch;
        this.tvHistoryLabel = tvHistoryLabel;
        this.rvHistory = rvHistory;
        this.tvResultLabel = tvResultLabel;
        this.rvSearchResult = rvSearchResult;
        this.layoutEmpty = layoutEmpty;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static FragmentAppSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false, so parent only supplies layout parameters, and the
        // view is then added explicitly when asked; with attachToParent true, a null parent makes
        // addView throw NullPointerException.
        View view = inflater.inflate(R.layout.fragment_app_search, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after any attach, so if a view is missing, the exception is thrown with the
        // inflated view already added to parent.
        return bind(view);
    }

    public static FragmentAppSearchBinding bind(View view) {
        // id always holds the id being looked up, so when a lookup returns null and control falls
        // through to the throw, the message names that view; for example, a layout without
        // et_search ends with id equal to R.id.et_search.
        int id = R.id.layout_titlebar;
        View titlebar = ViewBindings.findChildViewById(view, id);
        if (titlebar != null) {
            id = R.id.et_search;
            EditText etSearch = ViewBindings.findChildViewById(view, id);
            if (etSearch != null) {
                id = R.id.tv_history_label;
                TextView tvHistoryLabel = ViewBindings.findChildViewById(view, id);
                if (tvHistoryLabel != null) {
                    id = R.id.rv_history;
                    RecyclerView rvHistory = ViewBindings.findChildViewById(view, id);
                    if (rvHistory != null) {
                        id = R.id.tv_result_label;
                        TextView tvResultLabel = ViewBindings.findChildViewById(view, id);
                        if (tvResultLabel != null) {
                            id = R.id.rv_search_result;
                            RecyclerView rvSearchResult = ViewBindings.findChildViewById(view, id);
                            if (rvSearchResult != null) {
                                id = R.id.layout_empty;
                                LinearLayout empty = ViewBindings.findChildViewById(view, id);
                                if (empty != null) {
                                    // The root must be a ConstraintLayout or the cast throws
                                    // ClassCastException; the title bar view is bound through
                                    // LayoutTitlebarBinding.bind, and the empty block is wrapped
                                    // in EmptyBinding.
                                    return new FragmentAppSearchBinding((ConstraintLayout) view, LayoutTitlebarBinding.bind(titlebar),
                                            etSearch, tvHistoryLabel, rvHistory, tvResultLabel, rvSearchResult,
                                            new EmptyBinding(empty));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; getResourceName turns the id into
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
