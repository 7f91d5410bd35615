/*
 * Listener base with empty default callbacks, so subclasses override only the events they need.
 */
package unnamed;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class FabAnimationListener {
    public void onShown(FloatingActionButton floatingActionButton) {
    }

    public void onHidden() {
    }
}
