/*
 * Function type taking four untyped arguments and returning an untyped result.
 */
package unnamed;

public interface QuadFunction extends FunctionBase {
    Object invoke(Object first, Object second, Object third, Object fourth);
}
