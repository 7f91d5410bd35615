/*
 * Small reflection helper of the APM code: call(name) runs the named no-argument method (static on
 * the wrapped class, or on the wrapped object) and wraps its result as target.
 */
package unnamed;

import com.bytedance.apm.common.utility.reflect.ReflectException;

import java.lang.reflect.Method;

public final class Reflector {
    public final Object target;
    private final Class<?> type;

    public Reflector(Class<?> type) {
        this.type = type;
        this.target = type;
    }

    private Reflector(Object target, Class<?> type) {
        this.target = target;
        this.type = type;
    }

    public Reflector call(String name) {
        try {
            Method method = type.getDeclaredMethod(name);
            method.setAccessible(true);
            Object receiver = target instanceof Class ? null : target;
            Object result = method.invoke(receiver);
            return new Reflector(result, result != null ? result.getClass() : Object.class);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }
}
