/*
 * Serves a forgot-password mobile MFA fragment, and mode chooses the case: the SMS-send result,
 * the login result, or a plain stop of the loading button. Every mode returns Unit.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment;
import com.bytedance.topgo.view.CodeInputLayout;
import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.PhoneInputLayout;
import com.volcengine.corplink.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginV2MfaCallback implements Function1 {
    public final int mode;
    public final LoginV2ForgetPwdMfaMobileFragment fragment;

    public LoginV2MfaCallback(LoginV2ForgetPwdMfaMobileFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                CommonStringResultBean bean = (CommonStringResultBean) value;
                LoginV2ForgetPwdMfaMobileFragment smsFragment = this.fragment;
                // Only a "success" result records the send time on the application, shows a toast
                // and starts the code-input countdown; a null or different result changes nothing.
                if (bean != null && "success".equals(bean.result)) {
                    TopGoApplication.lastMobileCodeSentAt = System.currentTimeMillis();
                    ToastUtils.show(R.string.login_send_sms_success);
                    ((CodeInputLayout) smsFragment.mBinding.codeInput).startCountdown();
                }

                return Unit.INSTANCE;
            case 1:
                LoginV2Result result = (LoginV2Result) value;
                LoginV2ForgetPwdMfaMobileFragment loginFragment = this.fragment;
                ((LoadingButton) loginFragment.mBinding.nextButton).stopLoading();
                loginFragment.handleLoginResult(((PhoneInputLayout) loginFragment.mBinding.phoneInput).getAllPhone(), result);
                return Unit.INSTANCE;
            default:
                ((LoadingButton) this.fragment.mBinding.nextButton).stopLoading();
                return Unit.INSTANCE;
        }
    }
}
