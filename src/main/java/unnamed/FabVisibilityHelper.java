/*
 * Holds a floating action button view together with a hidden flag and an animation counter, both
 * starting cleared.
 */
package unnamed;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabVisibilityHelper {
    public final View fabView;
    public boolean hidden = false;
    public int animationCount = 0;
    public FabVisibilityHelper(FloatingActionButton fab) {
        fabView = fab;
    }
}
