/*
 * Accessor that also exposes its getter and resolves a delegate from two objects.
 */
package unnamed;

public interface PropertyAccessor extends Accessor, SuspendTwoArgFunction {
  PropertyGetter getGetter();

  Object getDelegate(Object obj, Object obj2);
}
