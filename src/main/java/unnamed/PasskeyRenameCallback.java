/*
 * Routes a single-argument callback to one of two static handlers on PasskeyRenameFragment, with
 * kind chosen at construction.
 */
package unnamed;

import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.passkey.fragment.PasskeyRenameFragment;
import kotlin.jvm.functions.Function1;

public final class PasskeyRenameCallback implements Function1 {
    public final int kind;
    public final PasskeyRenameFragment fragment;

    public PasskeyRenameCallback(PasskeyRenameFragment passkeyRenameFragment, int kind) {
        this.kind = kind;
        this.fragment = passkeyRenameFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 expects a CommonStringResultBean. Every other kind casts the argument to
        // Throwable, so passing the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0: {
                CommonStringResultBean result = (CommonStringResultBean) obj;
                return PasskeyRenameFragment.onRenameResultChanged(this.fragment, result);
            }
            default: {
                Throwable error = (Throwable) obj;
                return PasskeyRenameFragment.handleRenameError(this.fragment, error);
            }
        }
    }
}
