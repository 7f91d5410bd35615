/*
 * Tells whether a queued message (a android.os.Message) carries the given runnable as its
 * callback.
 */
package unnamed;

public interface CallbackMatcher {
    boolean hasCallback(Runnable runnable, Object message);
}
