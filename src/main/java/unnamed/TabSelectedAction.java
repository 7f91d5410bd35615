/*
 * Tab listener that moves a pager to the selected tab's position. The position field only selects
 * the pager type: 0 needs a ViewPager and any other value a ViewPager2, or the cast in selectTab
 * fails. Unselect and reselect events do nothing for every value.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectedAction implements TabSelectionListener {

    public final int position;
    public final ViewGroup container;


    public TabSelectedAction(ViewGroup viewGroup, int i) {
        this.position = i;
        this.container = viewGroup;
    }

    @Override
    public final void unselectTab(TabLayout.Tab tab) {
        switch (this.position) {
            default:
                return;
        }
    }

    @Override
    public final void reselectTab(TabLayout.Tab tab) {
        switch (this.position) {
            case 0:
            default:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
        }
    }

    private final void ignoreTab(TabLayout.Tab tab) {
    }

    private final void ignoreSelected(TabLayout.Tab tab) {
    }

    private final void ignoreUnselected(TabLayout.Tab tab) {
    }

    private final void ignoreReselected(TabLayout.Tab tab) {
    }

    @Override // unnamed.TabSelectionListener
    public final void selectTab(TabLayout.Tab tab) {
        switch (this.position) {
            case 0:
                ((ViewPager) this.container).setCurrentItem(tab.position);
                return;
            default:
                ((ViewPager2) this.container).setCurrentItem(tab.position, true);
                return;
        }
    }
}
