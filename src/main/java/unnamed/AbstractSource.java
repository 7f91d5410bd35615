/*
 * Abstract base adding no members of its own to ValueCollector.
 */
package unnamed;

public abstract class AbstractSource implements kotlinx.coroutines.flow.FlowCollector {
}
