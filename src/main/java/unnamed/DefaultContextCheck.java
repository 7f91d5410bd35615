/*
 * The default ContextCheck: the api counts as supported in every context. kind is the variant
 * number its creator passes.
 */
package unnamed;

import android.content.Context;

public final class DefaultContextCheck implements ContextCheck {
    public final int kind;

    public DefaultContextCheck(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }
}
