/*
 * Passes menu item clicks from a NavigationView's MenuBuilder to the listener held in the view's h
 * field.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;

public final class NavigationMenuCallback implements MenuBuilder.Callback {
    public final NavigationView navigationView;

    public NavigationMenuCallback(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        NavigationItemListener listener = this.navigationView.h;
        // Returns false, leaving the item unhandled, when no listener is set; otherwise the
        // listener's own result is returned.
        return listener != null && listener.onItemSelected(item);
    }

    @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
    public final void onMenuModeChange(MenuBuilder menu) {
    }
}
