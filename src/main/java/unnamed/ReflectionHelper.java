/*
 * The scanner's torch switch, reached by reflection so a caller that only closes the camera need not
 * know who holds it: target is the camera holder that opened the camera (null until one did), method
 * its setTorch(boolean). invoke runs a method and logs, rather than throws, what goes wrong.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ReflectionHelper {
    public static Object target;
    public static final Method method = find(CameraHolder.class, "setTorch", boolean.class);

    private ReflectionHelper() {
    }

    private static Method find(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            SdkUtils.logError("ReflectionHelper", "no " + name + " on " + type.getName(), e);
            return null;
        }
    }

    public static Object invoke(Method method, Object target, Object[] args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            SdkUtils.logError("ReflectionHelper", "failed to invoke " + method.getName(), e);
            return null;
        }
    }
}
