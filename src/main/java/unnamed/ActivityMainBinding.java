/*
 * MainActivity's views (layout activity_main), bound by MainActivity.onCreate: the drawer (root),
 * and in it the user's name, email with its copy button, company and the menu list.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
    public final DrawerLayout rootView;
    public final DrawerLayout drawerLayout;
    public final ImageView ivCopy;
    public final RecyclerView rvMenu;
    public final TextView tvCompany;
    public final TextView tvEmail;
    public final TextView tvName;

    public ActivityMainBinding(DrawerLayout rootView, DrawerLayout drawerLayout, ImageView ivCopy, RecyclerView rvMenu,
            TextView tvCompany, TextView tvEmail, TextView tvName) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.ivCopy = ivCopy;
        this.rvMenu = rvMenu;
        this.tvCompany = tvCompany;
        this.tvEmail = tvEmail;
        this.tvName = tvName;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
