/*
 * Callback that hides the login fragment's progress dialog. Every kind value does the same thing
 * and returns the unit value.
 */
package unnamed;

import com.bytedance.topgo.fragment.LoginAccountFirstFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoginFirstHideProgressAction implements Function0 {
    public final LoginAccountFirstFragment fragment;
    /**
     * Any int works here, including values outside 0 to 2, because the default case behaves the
     * same.
     */
    public final int kind;

    public LoginFirstHideProgressAction(LoginAccountFirstFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // unnamed.Callback0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.fragment.hideProgressDialog();
                return Unit.INSTANCE;
            case 1:
                this.fragment.hideProgressDialog();
                return Unit.INSTANCE;
            case 2:
                this.fragment.hideProgressDialog();
                return Unit.INSTANCE;
            default:
                this.fragment.hideProgressDialog();
                return Unit.INSTANCE;
        }
    }
}
