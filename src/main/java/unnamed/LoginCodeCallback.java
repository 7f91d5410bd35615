/*
 * Network callback for code-send requests serving two view models. Kind 0 targets an
 * AccountViewModel and receives an MfaCodeResultBean; any other kind targets a LoginViewModel and
 * receives a VerifyCodeResult. On success it stores the send time for the channel in
 * TopGoApplication.lastMobileCodeSentAt for mobile or lastEmailCodeSentAt for email, and shows a toast. A failure goes to the target's
 * handleNetworkError.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.MfaCodeResultBean;
import com.bytedance.topgo.bean.VerifyCodeResult;
import com.bytedance.topgo.network.RXLoadCallback;
import com.bytedance.topgo.viewmodel.AccountViewModel;
import com.bytedance.topgo.viewmodel.LoginViewModel;
import com.volcengine.corplink.R;

public final class LoginCodeCallback extends RXLoadCallback {
    public final int kind;
    public final BaseViewModel target;
    public final String channel;

    /**
     * target gets the results, while viewModel goes to the superclass; the two may be the
     * same object.
     */
    public LoginCodeCallback(BaseViewModel target, BaseViewModel viewModel, String channel, int kind) {
        super(viewModel);
        this.kind = kind;
        this.target = target;
        this.channel = channel;
    }

    @Override
    public final void loadFail(Throwable error) {
        switch (kind) {
            case 0:
                ((AccountViewModel) target).handleNetworkError(error);
                return;
            default:
                ((LoginViewModel) target).handleNetworkError(error);
                return;
        }
    }

    @Override
    public final void loadSuccess(Object result) {
        switch (kind) {
            case 0:
                MfaCodeResultBean mfaCodeResultBean = (MfaCodeResultBean) result;
                ((AccountViewModel) target).mfaSendResult.postValue(mfaCodeResultBean);
                // Success needs a non-null bean whose result is exactly "success". Anything else
                // only shows the failure toast and leaves lastMobileCodeSentAt and lastEmailCodeSentAt unchanged.
                if (mfaCodeResultBean == null || !mfaCodeResultBean.result.equals("success")) {
                    ToastUtils.show(R.string.mfa_code_send_fail);
                } else {
                    // A channel other than "mobile" or "email" still gets the success toast but
                    // records no time.
                    if ("mobile".equals(channel)) {
                        TopGoApplication.lastMobileCodeSentAt = System.currentTimeMillis();
                    } else if ("email".equals(channel)) {
                        TopGoApplication.lastEmailCodeSentAt = System.currentTimeMillis();
                    }
                    ToastUtils.show(R.string.mfa_code_send_success);
                }
                return;
            default:
                // This branch has no success check: every delivered result records the time, shows
                // the toast and is published.
                VerifyCodeResult verifyCodeResult = (VerifyCodeResult) result;
                if ("mobile".equals(channel)) {
                    TopGoApplication.lastMobileCodeSentAt = System.currentTimeMillis();
                } else if ("email".equals(channel)) {
                    TopGoApplication.lastEmailCodeSentAt = System.currentTimeMillis();
                }
                ToastUtils.show(R.string.login_send_sms_success);
                ((LoginViewModel) target).sendCodeResult.setValue(verifyCodeResult);
                return;
        }
    }
}
