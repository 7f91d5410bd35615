/*
 * One callback serves four observers of a password-login fragment, and mode chooses which: the
 * login result, user info, a lookup result, or the tenant password configuration. Every branch
 * drives the fragment's UI or navigation, and the modes chain into one another. A successful login
 * requests user info, and user info may in turn request tenant configuration, which the default
 * branch handles by opening the password-setting screen. Every mode returns Unit.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.fragment.FragmentKt;

import com.bytedance.topgo.bean.LoginResult;
import com.bytedance.topgo.bean.LookUpBean;
import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.bean.UserInfo;
import com.bytedance.topgo.fragment.LoginPasswordFragment;
import com.volcengine.corplink.R;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginPasswordCallback implements Function1 {
    public final int mode;
    public final LoginPasswordFragment fragment;

    public LoginPasswordCallback(LoginPasswordFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                LoginResult result = (LoginResult) value;
                LoginPasswordFragment passwordFragment = this.fragment;
                passwordFragment.mBinding.loginButton.stopLoading();
                if (result != null) {
                    try {
                        // On success, a non-empty url is saved under "otp" before user info is
                        // requested. Otherwise a non-empty auth list opens MFA with the whole
                        // list, using its first entry as the starting method; any other outcome
                        // does nothing here.
                        if ("success".equals(result.loginResult)) {
                            if (!TextUtils.isEmpty(result.url)) {
                                AppConfig config = AppConfig.getInstance();
                                String url = result.url;
                                config.getClass();
                                AppConfig.putString("otp", url);
                            }

                            passwordFragment.getViewModel().getUserInfo();
                        } else if (!ListUtils.isEmpty(result.auth)) {
                            Bundle mfaArgs = new Bundle();
                            mfaArgs.putStringArrayList("auth", new ArrayList(result.auth));
                            mfaArgs.putString("mfa", (String) result.auth.get(0));
                            mfaArgs.putBoolean("login_by_pwd", true);
                            FragmentKt.findNavController(passwordFragment).navigate(R.id.action_passwordFragment_to_mfaFragment, mfaArgs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return Unit.INSTANCE;
            case 1:
                UserInfo userInfo = (UserInfo) value;
                if (userInfo != null) {
                    LoginPasswordFragment loginFragment = this.fragment;
                    // For one particular login platform value, when the user must change a
                    // starting password, tenant configuration is fetched first and its result
                    // arrives in the default branch; otherwise the user info goes straight to the
                    // fragment.
                    if ("feilian".equals(loginFragment.getViewModel().mLoginPlatform) && userInfo.useStartPassword) {
                        loginFragment.getViewModel().getTenantConfig();
                    } else {
                        loginFragment.handleUserInfo(userInfo);
                    }
                }
                break;
            case 2:
                LookUpBean lookUpBean = (LookUpBean) value;
                Intrinsics.checkNotNullParameter(lookUpBean, "lookUpBean");
                LoginPasswordFragment lookUpFragment = this.fragment;
                lookUpFragment.getClass();
                // A null or empty auth list is ignored.
                if (lookUpBean.auth != null && lookUpBean.auth.size() > 0) {
                    lookUpFragment.navigateToMfa(true, (String) lookUpBean.auth.get(0), new ArrayList(lookUpBean.auth));
                }
                break;
            default:
                TenantConfigBean tenantConfigBean = (TenantConfigBean) value;
                Intrinsics.checkNotNullParameter(tenantConfigBean, "tenantConfigBean");
                LoginPasswordFragment configFragment = this.fragment;
                configFragment.getClass();
                Bundle passwordArgs = new Bundle();
                passwordArgs.putBoolean("forget_password", false);
                passwordArgs.putSerializable("pwd_rule", tenantConfigBean);
                UserInfo currentUser = (UserInfo) configFragment.getViewModel().userInfo.getValue();
                // force_password_change is added only when the view model already holds user info.
                if (currentUser != null) {
                    passwordArgs.putBoolean("force_password_change", currentUser.forcePasswordChange);
                }

                FragmentKt.findNavController(configFragment).navigate(R.id.action_passwordFragment_to_passwordSetFragment, passwordArgs);
        }

        return Unit.INSTANCE;
    }
}
