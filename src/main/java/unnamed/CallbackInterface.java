/*
 * Marker interface implemented by AbstractHandler.
 */
package unnamed;

public interface CallbackInterface {
}
