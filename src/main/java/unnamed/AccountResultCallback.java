/*
 * Request callback of AccountViewModel; kind says which request it answers and where the answer
 * goes: 0 the MFA type (as a self-help item, mfaType), 1 a verified MFA code
 * (verifyMfaCodeResult; a failure goes to verifyError), 2 the code sent for a new mobile number
 * (mfaSendResult), 3 the new mobile number's code check (verifyMobileChangeCodeResult), 4 the
 * password change (passwordChangeResult), 5 a page of the account log (logList; null after a
 * failure, so the list stops loading), 6 the tenant configuration (tenantConfig).
 */
package unnamed;

import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.bean.LogListBean;
import com.bytedance.topgo.bean.MfaCodeResultBean;
import com.bytedance.topgo.bean.MfaTypeBean;
import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.network.RXLoadCallback;
import com.bytedance.topgo.network.error.ActionError;
import com.bytedance.topgo.viewmodel.AccountViewModel;

public final class AccountResultCallback extends RXLoadCallback {
    public final AccountViewModel viewModel;
    public final int kind;

    public AccountResultCallback(AccountViewModel viewModel, AccountViewModel owner, int kind) {
        super(owner);
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void loadSuccess(Object data) {
        switch (kind) {
            case 0: {
                MfaTypeBean bean = (MfaTypeBean) data;
                TenantConfigBean.SelfHelpItem item = new TenantConfigBean.SelfHelpItem();
                item.enable = true;
                if (bean != null) {
                    item.mfaType = bean.type;
                    item.mfaTypes = bean.types;
                }
                viewModel.mfaType.setValue(item);
                return;
            }
            case 1: {
                MfaCodeResultBean bean = (MfaCodeResultBean) data;
                viewModel.verifyMfaCodeResult.setValue(bean != null ? bean.result : null);
                return;
            }
            case 2:
                viewModel.mfaSendResult.setValue(data);
                return;
            case 3: {
                CommonStringResultBean bean = (CommonStringResultBean) data;
                viewModel.verifyMobileChangeCodeResult.setValue(bean != null ? bean.result : "fail");
                return;
            }
            case 4: {
                CommonStringResultBean bean = (CommonStringResultBean) data;
                boolean ok = bean != null && "success".equals(bean.result);
                viewModel.passwordChangeResult.setValue(new PasswordChangeResult(ok, ok ? null : (bean != null ? bean.result : null)));
                return;
            }
            case 5:
                viewModel.logList.setValue((LogListBean) data);
                return;
            default:
                viewModel.tenantConfig.setValue((TenantConfigBean) data);
        }
    }

    @Override
    public void loadFail(Throwable error) {
        switch (kind) {
            case 1:
                viewModel.verifyError.setValue(error);
                return;
            case 3:
                viewModel.handleNetworkError(error);
                viewModel.verifyMobileChangeCodeResult.setValue("fail");
                return;
            case 4:
                // The page shows the server's reason on the new-password field.
                String message = error instanceof ActionError ? ((ActionError) error).errorMessage : error.getMessage();
                viewModel.passwordChangeResult.setValue(new PasswordChangeResult(false, message));
                return;
            case 5:
                viewModel.handleNetworkError(error);
                viewModel.logList.setValue(null);
                return;
            default:
                viewModel.handleNetworkError(error);
        }
    }
}
