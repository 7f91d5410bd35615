/*
 * Abstract Processor base; subclasses supply all of the behaviour.
 */
package unnamed;

public abstract class AbstractTransformer implements Processor {
}
