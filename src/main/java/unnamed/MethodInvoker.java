/*
 * Reflectively calls the stored method on the stored target, passing the executor class as its
 * single argument after validateClass has checked it. Reflection exceptions propagate to the
 * caller.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvoker extends DelayUtil {
   public final Method method;
   public final Object target;

   public MethodInvoker(Object target, Method method) {
      this.method = method;
      this.target = target;
   }

   @Override
   public final Object invoke(Class executor) throws IllegalAccessException, InvocationTargetException {
      validateClass(executor);
      return this.method.invoke(this.target, executor);
   }
}
