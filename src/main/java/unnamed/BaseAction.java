/*
 * Abstract subclass of BaseLayer with no members of its own.
 */
package unnamed;

public abstract class BaseAction extends BaseLayer {}
