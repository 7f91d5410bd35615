/*
 * Views of the Wi-Fi network picker sheet (layout_bottom_sheet): the SSID list and the cancel
 * button.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * This binding has no bind method, so whoever creates it passes in the three views it has already
 * found in the inflated sheet.
 */
public final class LayoutBottomSheetBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button btnLoginBottomSheet;
    public final RecyclerView listEmailSuffix;

    /**
     * Each view is stored as given, with no null check, so a missing view only fails later, where
     * it is used.
     */
    public LayoutBottomSheetBinding(ConstraintLayout rootView, Button btnLoginBottomSheet, RecyclerView listEmailSuffix) {
        this.rootView = rootView;
        this.btnLoginBottomSheet = btnLoginBottomSheet;
        this.listEmailSuffix = listEmailSuffix;
    }

    /**
     * Returns the ConstraintLayout the binding was built with, which is the root of the layout.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
