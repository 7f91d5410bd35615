/*
 * View binding of activity_cast_activate (CastActivateActivity looks the views up itself and hands
 * them in): the confirm button, the title bar, the four divider lines, the corp code, the device
 * model, the editable device name and the room location.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityCastActivateBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button btnConfirm;
    public final LayoutTitlebarBinding layoutTitlebar;
    public final View line1;
    public final View line2;
    public final View line3;
    public final View line4;
    public final TextView tvCorpCode;
    public final TextView tvDeviceModel;
    public final EditText tvDeviceNameInfo;
    public final TextView tvLocationInfo;

    public ActivityCastActivateBinding(ConstraintLayout rootView, Button btnConfirm, LayoutTitlebarBinding layoutTitlebar,
            View line1, View line2, View line3, View line4, TextView tvCorpCode, TextView tvDeviceModel,
            EditText tvDeviceNameInfo, TextView tvLocationInfo) {
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
        this.layoutTitlebar = layoutTitlebar;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.tvCorpCode = tvCorpCode;
        this.tvDeviceModel = tvDeviceModel;
        this.tvDeviceNameInfo = tvDeviceNameInfo;
        this.tvLocationInfo = tvLocationInfo;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
