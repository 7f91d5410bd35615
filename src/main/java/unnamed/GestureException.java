/*
 * Thrown by FlingListener.handleFling when a fling cannot be handled.
 */
package unnamed;

public class GestureException extends Exception {
}
