/*
 * Adapts a SingleArgFunction to java.util.function.Function. kind chooses which androidx
 * credentials companion helper receives the function and the argument. Kinds 0 and 1 go to
 * BeginCreateCredentialUtil, 2 through 8 go to BeginGetCredentialUtil, and any other value goes to
 * the API 34 PendingIntentHandler helper.
 */
package unnamed;

import androidx.credentials.provider.PendingIntentHandler;
import androidx.credentials.provider.utils.BeginCreateCredentialUtil;
import androidx.credentials.provider.utils.BeginGetCredentialUtil;

import java.util.function.Function;

public final class CredentialResponseMapper implements Function {
    public final int kind;
    public final SingleArgFunction function;

    public CredentialResponseMapper(int kind, SingleArgFunction function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Object apply(Object obj) {
        // kind is fixed at construction, so one instance always routes to the same helper and
        // returns whatever that helper returns. A value such as 9 or -1 falls through to the
        // default branch.
        switch (this.kind) {
            case 0:
                return BeginCreateCredentialUtil.Companion.c(this.function, obj);
            case 1:
                return BeginCreateCredentialUtil.Companion.a(this.function, obj);
            case 2:
                return BeginGetCredentialUtil.Companion.i(this.function, obj);
            case 3:
                return BeginGetCredentialUtil.Companion.f(this.function, obj);
            case 4:
                return BeginGetCredentialUtil.Companion.d(this.function, obj);
            case 5:
                return BeginGetCredentialUtil.Companion.e(this.function, obj);
            case 6:
                return BeginGetCredentialUtil.Companion.c(this.function, obj);
            case 7:
                return BeginGetCredentialUtil.Companion.h(this.function, obj);
            case 8:
                return BeginGetCredentialUtil.Companion.g(this.function, obj);
            default:
                return PendingIntentHandler.Api34Impl.Companion.a(this.function, obj);
        }
    }
}
