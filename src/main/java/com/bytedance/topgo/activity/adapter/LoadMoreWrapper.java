/*
 * Wraps a list adapter and adds one footer row that tells the paging state: loading the next
 * page, more to load (pull up), or the end of the list. setLoadState changes the footer.
 */
package com.bytedance.topgo.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.volcengine.corplink.R;

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * LOADING shows the spinner and the loading text.
     */
    public static final int LOADING = 1;
    /**
     * LOADING_COMPLETE hides the spinner and shows the pull-up text.
     */
    public static final int LOADING_COMPLETE = 2;
    /**
     * LOADING_END hides the spinner and shows the end-of-list text.
     */
    public static final int LOADING_END = 3;

    /**
     * The footer's view type; the inner adapter must not use -1 for its own rows.
     */
    private static final int TYPE_FOOTER = -1;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    /**
     * Starts in the complete state, so the footer first asks the user to pull up.
     */
    private int loadState = LOADING_COMPLETE;

    @SuppressWarnings("rawtypes")
    public LoadMoreWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int state) {
        loadState = state;
        // Rebinds every row, including the footer, so the new state shows at once; changes in the
        // inner adapter also reach the screen only through a notify on this wrapper.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits right after the last inner row: with 5 inner rows, positions 0 to 4 are
        // inner rows and position 5 is the footer.
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false));
        }
        // Every view type other than the footer is created by the inner adapter.
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.progress.setVisibility(loadState == LOADING ? View.VISIBLE : View.GONE);
            // Any state other than LOADING and LOADING_END, including unknown values, shows the
            // pull-up text.
            footer.text.setText(loadState == LOADING ? R.string.load_more_loading
                    : loadState == LOADING_END ? R.string.load_more_end : R.string.load_more_pull);
            return;
        }
        // Inner positions are passed through unchanged because the footer comes after all of them.
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // With an empty inner adapter, only the footer is shown.
        return inner.getItemCount() + 1;
    }

    static final class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progress;
        final TextView text;

        FooterHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.pb_load_more);
            text = view.findViewById(R.id.tv_load_more);
        }
    }
}
