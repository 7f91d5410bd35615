/*
 * Network callback for three requests of the login scan result screen, with action choosing how a
 * response updates LoginScanResultViewModel. 0 stores a CSRF token, 1 publishes the login
 * verification result, and any other value publishes the cancel result. Every failure goes through
 * handleNetworkError, and actions other than 0 also set loginResult to fail.
 */
package unnamed;

import com.bytedance.topgo.bean.CSRFTokenBean;
import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.network.RXLoadCallback;
import com.bytedance.topgo.viewmodel.LoginScanResultViewModel;

public final class LoginScanResultCallback extends RXLoadCallback {
    public final int action;
    public final LoginScanResultViewModel viewModel;

    /**
     * The first view model receives the results; the second is only handed to the RXLoadCallback
     * base.
     */
    public LoginScanResultCallback(LoginScanResultViewModel viewModel, LoginScanResultViewModel baseViewModel, int action) {
        super(baseViewModel);
        this.action = action;
        this.viewModel = viewModel;
    }

    @Override
    public final void loadFail(Throwable error) {
        switch (this.action) {
            case 0:
                this.viewModel.handleNetworkError(error);
                return;
            case 1:
                this.viewModel.handleNetworkError(error);
                // Writing "fail" to loginResult lets observers of the login outcome react to the
                // error. The default branch also writes loginResult, not cancelResult.
                this.viewModel.loginResult.setValue("fail");
                return;
            default:
                this.viewModel.handleNetworkError(error);
                this.viewModel.loginResult.setValue("fail");
                return;
        }
    }

    @Override
    public final void loadSuccess(Object result) {
        switch (this.action) {
            case 0:
                CSRFTokenBean cSRFTokenBean = (CSRFTokenBean) result;
                // A null body leaves the stored token unchanged.
                if (cSRFTokenBean != null) {
                    this.viewModel.csrfToken = cSRFTokenBean.token;
                    return;
                }
                return;
            case 1:
                CommonStringResultBean commonStringResultBean = (CommonStringResultBean) result;
                // The result is logged before the null check, so a null body is also logged but
                // publishes nothing.
                SdkUtils.logInfo(LoginScanResultViewModel.logTag, "api/token/verify/v2 result =" + commonStringResultBean);
                if (commonStringResultBean != null) {
                    this.viewModel.loginResult.setValue(commonStringResultBean.result);
                    return;
                }
                return;
            default:
                CommonStringResultBean commonStringResultBean2 = (CommonStringResultBean) result;
                if (commonStringResultBean2 != null) {
                    this.viewModel.cancelResult.setValue(commonStringResultBean2.result);
                    return;
                }
                return;
        }
    }
}
