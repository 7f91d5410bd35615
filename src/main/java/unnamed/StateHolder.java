/*
 * Base type of BaseStateHolder; declares no members.
 */
package unnamed;

public abstract class StateHolder {
}
