/*
 * Single-argument callback that forwards a result to LoginByWebActivity, with kind choosing the
 * handler. 0 passes a BaseResponse to forwardAuthResult, and any other value passes a UserInfo to
 * forwardUserInfo.
 */
package unnamed;

import com.bytedance.topgo.activity.LoginByWebActivity;
import com.bytedance.topgo.bean.UserInfo;
import com.bytedance.topgo.network.BaseResponse;
import kotlin.jvm.functions.Function1;

public final class LoginByWebCallback implements Function1 {
    public final int kind;
    public final LoginByWebActivity activity;

    public LoginByWebCallback(LoginByWebActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument is cast without a check, so a value of the wrong type for the
                // chosen kind throws ClassCastException.
                return LoginByWebActivity.forwardAuthResult(this.activity, (BaseResponse) obj);
            default:
                return LoginByWebActivity.forwardUserInfo(this.activity, (UserInfo) obj);
        }
    }
}
