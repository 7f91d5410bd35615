/*
 * Handles clicks on the account log detail screen, with the action code choosing the behavior. 0
 * navigates back, 1 toggles the loaded section, and any other value toggles the refreshing
 * section. Each toggle flips a fragment flag, then sets the arrow icon and section visibility from
 * that same flag, so icon and section always agree.
 */
package unnamed;

import android.view.View;

import com.bytedance.topgo.fragment.AccountLogDetailFragment;
import com.volcengine.corplink.R;

public final class AccountLogClickListener implements View.OnClickListener {
    public final int action;
    public final AccountLogDetailFragment fragment;

    public AccountLogClickListener(AccountLogDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.navController.popBackStack();
                return;
            case 1:
                AccountLogDetailFragment accountLogDetailFragment = this.fragment;
                // The flag is flipped first; the icon, up when expanded, and the visibility both
                // read the new value.
                accountLogDetailFragment.isLoaded = !accountLogDetailFragment.isLoaded;
                accountLogDetailFragment.binding.leadingIcon.setImageResource(accountLogDetailFragment.isLoaded ? R.drawable.ic_arr_up : R.drawable.ic_arr_down);
                // View.GONE means a collapsed section takes no layout space.
                accountLogDetailFragment.binding.titleText.setVisibility(accountLogDetailFragment.isLoaded ? View.VISIBLE : View.GONE);
                return;
            default:
                AccountLogDetailFragment accountLogDetailFragment2 = this.fragment;
                accountLogDetailFragment2.isRefreshing = !accountLogDetailFragment2.isRefreshing;
                accountLogDetailFragment2.binding.statusIcon.setImageResource(accountLogDetailFragment2.isRefreshing ? R.drawable.ic_arr_up : R.drawable.ic_arr_down);
                accountLogDetailFragment2.binding.subtitleText.setVisibility(accountLogDetailFragment2.isRefreshing ? View.VISIBLE : View.GONE);
                return;
        }
    }
}
