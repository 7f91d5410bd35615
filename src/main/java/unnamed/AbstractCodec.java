/*
 * Abstract Processor base that adds no members of its own.
 */
package unnamed;

public abstract class AbstractCodec implements Processor {}
