/*
 * Observer of the account log pages (AccountViewModel.logList) for AccountLogFragment: kind 0
 * appends a page to the fragment's list and sets the footer to "more" or "end" by the total
 * count. A null page (the request failed) only stops the loading footer.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.bytedance.topgo.activity.adapter.LoadMoreWrapper;
import com.bytedance.topgo.bean.LogListBean;
import com.bytedance.topgo.fragment.AccountLogFragment;

public final class LogListObserver implements Observer<Object> {
    public final AccountLogFragment fragment;
    public final int kind;

    public LogListObserver(AccountLogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        LoadMoreWrapper wrapper = fragment.loadMoreWrapper;
        LogListBean page = (LogListBean) value;
        if (page == null) {
            if (wrapper != null) {
                wrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
            }
            return;
        }
        LogListBean list = fragment.logListBean;
        if (page.items != null) {
            list.items.addAll(page.items);
        }
        list.count = page.count;
        if (wrapper != null) {
            boolean end = page.items == null || page.items.isEmpty() || list.items.size() >= list.count;
            wrapper.setLoadState(end ? LoadMoreWrapper.LOADING_END : LoadMoreWrapper.LOADING_COMPLETE);
        }
    }
}
