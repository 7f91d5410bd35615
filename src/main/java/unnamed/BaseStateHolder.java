/*
 * Abstract subclass of StateHolder with no members of its own.
 */
package unnamed;

public abstract class BaseStateHolder extends StateHolder {}
