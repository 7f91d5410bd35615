/*
 * Receives the update check's answer for AboutViewModel: the setting bean (with its update info)
 * goes to settingInfo; a failure is shown through the view model's error handling.
 */
package unnamed;

import com.bytedance.topgo.network.BaseDataSource;
import com.bytedance.topgo.viewmodel.AboutViewModel;

public final class UpdateCallback implements BaseDataSource.LoadCallback {
    public final BaseViewModel owner;
    public final AboutViewModel viewModel;

    public UpdateCallback(BaseViewModel owner, AboutViewModel viewModel) {
        this.owner = owner;
        this.viewModel = viewModel;
    }

    @Override
    public void loadSuccess(Object data) {
        viewModel.settingInfo.setValue((com.bytedance.topgo.bean.VpnSettingBean) data);
    }

    @Override
    public void loadFail(Throwable e) {
        owner.handleNetworkError(e);
    }
}
