/*
 * Menu builder whose sub-menus are CustomSubMenu instances rather than the default type.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class SubMenuMenuBuilder extends MenuBuilder {
    @Override
    public final SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        // The item is added through the normal path first, then given a CustomSubMenu with this
        // builder as parent, so the returned sub-menu and the item stay linked.
        MenuItemImpl item = (MenuItemImpl) addInternal(group, id, categoryOrder, title);
        CustomSubMenu subMenu = new CustomSubMenu(getContext(), this, item);
        item.setSubMenu(subMenu);
        return subMenu;
    }

    public SubMenuMenuBuilder(Context context) {
        super(context);
    }
}
