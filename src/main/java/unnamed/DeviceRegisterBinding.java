/*
 * The views of the trusted devices screen (layout activity_device_register) that
 * DeviceRegisterActivity works with; the activity looks them up itself and builds this with them.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Holds ten final view references, each set once by the constructor, so the screen's code reaches
 * every view through one object; getRoot hands back the layout passed in as root, which is what
 * ViewBinding expects.
 */
public final class DeviceRegisterBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button btnCertCheck;
    public final Button btnRegister;
    public final LinearLayout layoutEmpty;
    /**
     * Unlike the other fields, this is the title bar's own binding, so its views are reached one
     * level deeper.
     */
    public final LayoutTitlebarBinding titleLayout;
    public final RecyclerView rvDevices;
    public final TextView tvDesc;
    public final TextView tvDeviceLimit;
    public final TextView tvPrivacy;
    public final TextView tvRemoveCertHelp;

    /**
     * Arguments are stored in order, with no null checks; several share a type, so swapping two
     * TextViews still compiles but wires the wrong views.
     */
    public DeviceRegisterBinding(ConstraintLayout root, Button btnCertCheck, Button btnRegister, LinearLayout layoutEmpty,
            LayoutTitlebarBinding titleLayout, RecyclerView rvDevices, TextView tvDesc, TextView tvDeviceLimit,
            TextView tvPrivacy, TextView tvRemoveCertHelp) {
        this.rootView = root;
        this.btnCertCheck = btnCertCheck;
        this.btnRegister = btnRegister;
        this.layoutEmpty = layoutEmpty;
        this.titleLayout = titleLayout;
        this.rvDevices = rvDevices;
        this.tvDesc = tvDesc;
        this.tvDeviceLimit = tvDeviceLimit;
        this.tvPrivacy = tvPrivacy;
        this.tvRemoveCertHelp = tvRemoveCertHelp;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
