/*
 * Result callback for the RADIUS password login screen, where kind selects how obj is read: a
 * login result, user info, a lookup bean, or, by default, an error. A login result either
 * completes login by asking the view model for user info, or navigates to a challenge or MFA
 * screen. The user-info case then chooses between loading tenant configuration and letting the
 * fragment handle the user. An error only stops the loading button.
 */
package unnamed;

import android.os.Bundle;

import androidx.navigation.fragment.FragmentKt;

import com.bytedance.topgo.bean.LoginByRadiusResult;
import com.bytedance.topgo.bean.LookUpBean;
import com.bytedance.topgo.bean.UserInfo;
import com.bytedance.topgo.fragment.LoginPassword4RadiusFragment;
import com.volcengine.corplink.R;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginPasswordRadiusCallback implements Function1 {

    public final int kind;
    public final LoginPassword4RadiusFragment fragment;


    public LoginPasswordRadiusCallback(LoginPassword4RadiusFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // unnamed.Callback1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                LoginByRadiusResult loginByRadiusResult = (LoginByRadiusResult) obj;
                LoginPassword4RadiusFragment loginPassword4RadiusFragment = this.fragment;
                // The loading state ends before the result is examined, so the button stops even
                // when the result is null.
                ViewBinding2 binding = loginPassword4RadiusFragment.mBinding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                binding.loadingButton.stopLoading();
                if (loginByRadiusResult != null) {
                    // Both flags must be exactly FALSE. A null flag falls to the else branch,
                    // where nothing happens unless one of the flags is TRUE.
                    if (Boolean.FALSE.equals(loginByRadiusResult.isChallengeNeeded()) && Boolean.FALSE.equals(loginByRadiusResult.isMfaNeeded())) {
                        String otpUrl = loginByRadiusResult.getOtpUrl();
                        // Only a non-null OTP URL is saved under "otp"; user info is requested
                        // either way.
                        if (otpUrl != null) {
                            AppConfig.getInstance().getClass();
                            AppConfig.putString("otp", otpUrl);
                        }
                        loginPassword4RadiusFragment.getViewModel().getUserInfo();
                    } else {
                        // A challenge takes priority over MFA when both flags are TRUE.
                        if (Boolean.TRUE.equals(loginByRadiusResult.isChallengeNeeded())) {
                            FragmentKt.findNavController(loginPassword4RadiusFragment)
                                    .navigate(R.id.action_passwordRadiusFragment_to_challengeFragment);
                        } else if (Boolean.TRUE.equals(loginByRadiusResult.isMfaNeeded())) {
                            List<String> mfaMethods = loginByRadiusResult.getMfaMethods();
                            // Navigation needs at least one method. The full list goes under
                            // "auth", the first entry under "mfa", and login_by_pwd is set to
                            // true. An empty or null list leaves the user on this screen.
                            if (mfaMethods != null && true != mfaMethods.isEmpty()) {
                                Bundle bundle = new Bundle();
                                List<String> mfaMethods2 = loginByRadiusResult.getMfaMethods();
                                Intrinsics.checkNotNull(mfaMethods2);
                                bundle.putStringArrayList("auth", new ArrayList<>(mfaMethods2));
                                List<String> mfaMethods3 = loginByRadiusResult.getMfaMethods();
                                Intrinsics.checkNotNull(mfaMethods3);
                                bundle.putString("mfa", mfaMethods3.get(0));
                                bundle.putBoolean("login_by_pwd", true);
                                FragmentKt.findNavController(loginPassword4RadiusFragment)
                                        .navigate(R.id.action_passwordRadiusFragment_to_mfaFragment, bundle);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
                UserInfo userInfo = (UserInfo) obj;
                if (userInfo != null) {
                    // Tenant configuration is loaded instead of handling the user only for that
                    // login platform when useStartPassword is set; a null userInfo is ignored.
                    if ("feilian".equals(this.fragment.getViewModel().mLoginPlatform) && userInfo.useStartPassword) {
                        this.fragment.getViewModel().getTenantConfig();
                    } else {
                        this.fragment.handleUserInfo(userInfo);
                    }
                }
                return Unit.INSTANCE;
            case 2:
                LookUpBean lookUpBean = (LookUpBean) obj;
                Intrinsics.checkNotNullParameter(lookUpBean, "lookUpBean");
                this.fragment.getClass();
                List<String> list = lookUpBean.auth;
                // Starts MFA with the first method and a copy of the whole list; an empty or null
                // auth list does nothing.
                if (list != null && list.size() > 0) {
                    this.fragment.startMfa(true, list.get(0), new ArrayList<>(list));
                }
                return Unit.INSTANCE;
            default:
                // Error path: the throwable must be non-null, and only the button's loading state
                // is reset.
                Intrinsics.checkNotNullParameter((Throwable) obj, "it");
                ViewBinding2 binding2 = this.fragment.mBinding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                binding2.loadingButton.stopLoading();
                return Unit.INSTANCE;
        }
    }
}
