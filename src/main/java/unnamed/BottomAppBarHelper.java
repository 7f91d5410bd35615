/*
 * Extends FabAnimationListener and keeps a BottomAppBarOwner. Its onHidden override reads the
 * owner's bottomAppBar field and a static field of BottomAppBar.
 */
package unnamed;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarHelper extends FabAnimationListener {
    public final BottomAppBarOwner owner;

    public BottomAppBarHelper(BottomAppBarOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onHidden() {
        BottomAppBar bottomAppBar = this.owner.bottomAppBar;
        int value = BottomAppBar.s;
    }
}
