/*
 * Paging of the account log: when the list is scrolled to its footer while more entries are on
 * the server and no page is loading, asks AccountViewModel for the next page (20 entries from the
 * number already shown).
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.activity.adapter.LoadMoreWrapper;
import com.bytedance.topgo.fragment.AccountLogFragment;

public final class LogListScrollListener extends RecyclerView.OnScrollListener {
    public static final int PAGE_SIZE = 20;

    public final AccountLogFragment fragment;

    public LogListScrollListener(AccountLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LoadMoreWrapper wrapper = fragment.loadMoreWrapper;
        if (newState != RecyclerView.SCROLL_STATE_IDLE || wrapper == null
                || wrapper.getLoadState() != LoadMoreWrapper.LOADING_COMPLETE) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager == null || manager.findLastVisibleItemPosition() < wrapper.getItemCount() - 1) {
            return;
        }
        int shown = fragment.logListBean.items.size();
        if (shown >= fragment.logListBean.count) {
            return;
        }
        wrapper.setLoadState(LoadMoreWrapper.LOADING);
        fragment.viewModel.getLogList(PAGE_SIZE, shown, 0, 0);
    }
}
