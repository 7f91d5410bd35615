/*
 * Callback bound to a password login fragment. Kind 0 receives the login result and any other kind
 * receives a failure; both stop the login button's loading state first.
 */
package unnamed;

import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianPwdFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class LoginResultCallback implements Function1 {
    public final int kind;
    public final LoginV2FeilianPwdFragment fragment;

    public LoginResultCallback(LoginV2FeilianPwdFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind)
        {
            case 0:
                LoginV2Result loginResult = (LoginV2Result) p1;
                LoginV2FeilianPwdFragment owner = fragment;
                LoginBinding loginBinding = owner.mBinding;
                // The binding is null outside the fragment's view lifetime. Reaching here then
                // throws an uninitialized-property error instead of updating the button.
                if (loginBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                loginBinding.loginButton.stopLoading();
                // The result is logged with the account, then both are passed to the fragment,
                // which decides what happens next.
                String account = owner.account;
                String message = "performLoginResult account=" + account + ", loginResult=" + loginResult;
                SdkUtils.logInfo(owner.tag, message);
                owner.handleLoginResult(account, loginResult);
                return Unit.INSTANCE;
            default:
                // Non-zero kinds expect a non-null Throwable. The error itself is not inspected
                // beyond that check.
                Intrinsics.checkNotNullParameter((Throwable) p1, "it");
                LoginBinding loginBinding2 = fragment.mBinding;
                if (loginBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                loginBinding2.loginButton.stopLoading();
                return Unit.INSTANCE;
        }
    }
}
