/*
 * Abstract CallbackInterface implementation that declares nothing of its own.
 */
package unnamed;

public abstract class AbstractHandler implements CallbackInterface {
}
