/*
 * Single-method contract that builds a Streamer from a RequestContext.
 */
package unnamed;

/**
 * Factory for Streamer instances.
 */
public interface ModelBuilderFactory {
    Streamer build(RequestContext multiFactory);
}
