/*
 * Lets an implementation react to a reflected method call with its arguments, and report a name.
 */
package unnamed;

import java.lang.reflect.Method;

public interface MethodCallHandler {
    void invoke(Method method, Object[] args);
    String getName();
}
