/*
 * Throwable.addSuppressed looked up once by reflection, for platforms where it can't be called
 * directly; null when the lookup fails.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ThrowableReflection {
    public static final Method addSuppressedMethod = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (Throwable e) {
            return null;
        }
    }
}
