/*
 * Handles a view click by calling NavigationUI.navigateUp with the NavController and
 * AppBarConfiguration given to the constructor. The mode value picks a branch of the switch, but
 * the 0 branch and the default branch make the same call, so the click does the same thing for any
 * mode.
 */
package unnamed;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

public final class NavClickListener implements View.OnClickListener {
    public final int mode;
    public final NavController mNavController;
    public final AppBarConfiguration mAppBarConfiguration;

    public NavClickListener(NavController navController, AppBarConfiguration configuration, int mode) {
        this.mode = mode;
        this.mNavController = navController;
        this.mAppBarConfiguration = configuration;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                NavigationUI.navigateUp(mNavController, mAppBarConfiguration);
                break;
            }
            default: {
                NavigationUI.navigateUp(mNavController, mAppBarConfiguration);
                break;
            }
        }
    }
}
