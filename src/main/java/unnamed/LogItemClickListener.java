/*
 * A tapped account log row opens its detail page (AccountLogDetailFragment reads "logItem").
 */
package unnamed;

import android.os.Bundle;

import com.bytedance.topgo.activity.adapter.AccountLogAdapter;
import com.bytedance.topgo.bean.LogListBean;
import com.bytedance.topgo.fragment.AccountLogFragment;
import com.volcengine.corplink.R;

public final class LogItemClickListener implements AccountLogAdapter.OnItemClickListener {
    public final AccountLogFragment fragment;

    public LogItemClickListener(AccountLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(LogListBean.LogItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("logItem", item);
        // fragment.navController is read at tap time, so it has to be set before a row can be
        // tapped.
        fragment.navController.navigate(R.id.action_accountLogFragment_to_accountLogDetailFragment, bundle);
    }
}
