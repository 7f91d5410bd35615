/*
 * Told when the component it is registered with starts.
 */
package unnamed;

public interface StartListener {
    void onStart();
}
