/*
 * Adapts a Function1 to java.util.function.Predicate. An int type code picks which credential
 * utility companion helper tests each object.
 */
package unnamed;

import androidx.credentials.provider.utils.BeginCreateCredentialUtil;
import androidx.credentials.provider.utils.BeginGetCredentialUtil;

import java.util.function.Predicate;
import kotlin.jvm.functions.Function1;

public final class PredicateWrapper implements Predicate {
    public final int type;
    public final Function1 function;

    public PredicateWrapper(int type, Function1 function) {
        this.type = type;
        this.function = function;
    }

    @Override
    public final boolean test(Object obj) {
        // Codes 0, 1 and 2 pick specific helpers. Every other value, negatives included, falls
        // through to Companion.a, so no type code is rejected.
        switch (this.type) {
            case 0:
                return BeginCreateCredentialUtil.Companion.b(this.function, obj);
            case 1:
                return BeginGetCredentialUtil.Companion.b(this.function, obj);
            case 2:
                return BeginGetCredentialUtil.Companion.j(this.function, obj);
            default:
                return BeginGetCredentialUtil.Companion.a(this.function, obj);
        }
    }
}
