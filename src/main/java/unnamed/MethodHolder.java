/*
 * Immutable bundle of three reflected Method handles for add, get and remove, each stored exactly
 * as passed.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodHolder {
    public final Method addMethod;
    public final Method getMethod;
    public final Method removeMethod;

    public MethodHolder(Method add, Method get, Method remove) {
        this.addMethod = add;
        this.getMethod = get;
        this.removeMethod = remove;
    }
}
