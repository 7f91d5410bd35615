/*
 * Handles a fling from its down event and velocity, and may throw GestureException.
 */
package unnamed;

public interface FlingListener {

    Object handleFling(FlingEvent downEvent, float velocity) throws GestureException;
}
