/*
 * Acts as the outcome callback of a login request in the radius login fragment. Kind 0 receives
 * the LoginV2Result and any other kind a Throwable. Both branches first stop the login button's
 * loading state, and both return Unit.INSTANCE.
 */
package unnamed;

import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginResultHandler implements Function1 {
    public final LoginV2RadiusFragment fragment;
    public final int kind;

    public LoginResultHandler(final LoginV2RadiusFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            default: {
                // The failure path only stops the loading state and does not inspect the throwable
                // here.
                final Throwable it = (Throwable)o;
                final LoginV2RadiusFragment fragment = this.fragment;
                fragment.mBinding.loginButton.stopLoading();
                return Unit.INSTANCE;
            }
            case 0: {
                final LoginV2Result loginV2Result = (LoginV2Result)o;
                final LoginV2RadiusFragment fragment = this.fragment;
                fragment.mBinding.loginButton.stopLoading();
                // Logs the result and the account under the fragment's tag. handleLoginResult then
                // receives the same account and result.
                final StringBuilder sb = new StringBuilder();
                sb.append("performLoginResult loginResult=");
                sb.append(loginV2Result);
                sb.append(" mAccount=");
                sb.append(fragment.mAccount);
                SdkUtils.logInfo(fragment.mTag, sb.toString());
                fragment.handleLoginResult(fragment.mAccount, loginV2Result);
                return Unit.INSTANCE;
            }
        }
    }
}
