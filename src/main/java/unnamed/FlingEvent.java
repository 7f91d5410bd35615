/*
 * The event FlingListener.handleFling receives for the start of a fling.
 */
package unnamed;

public interface FlingEvent {
}
