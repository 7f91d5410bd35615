/*
 * Declares a three-argument invoke on top of ub0.
 */
package unnamed;

public interface TriFunction extends ub0 {
    Object invoke(Object obj, Object obj2, Object obj3);
}
