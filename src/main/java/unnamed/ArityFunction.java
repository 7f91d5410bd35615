/*
 * Extends ub0 with a way to ask how many arguments a function takes.
 */
package unnamed;

public interface ArityFunction extends ub0 {

    /**
     * Returns the function's arity.
     */
    int getArity();
}
