/*
 * View binding of the unit-choice screen (activity_login_choose_unit): confirm button, unit-code
 * field, unit drop-down, toolbar, title and label. kind is 1 for that screen. (The log-upload
 * task reads other fields of the same class; that work adds them.)
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.CustomSpinner;

public final class ActivityLoginChooseUnitBinding implements ViewBinding {
    public final int kind;
    public final ConstraintLayout rootView;
    public Button btnConfirm;
    public EditText etUnit;
    public CustomSpinner spinnerUnit;
    public LayoutTitlebarBinding toolbar;
    public TextView tvTitle;
    public TextView tvUnitLabel;

    public ActivityLoginChooseUnitBinding(ConstraintLayout rootView, Button btnConfirm, EditText etUnit, CustomSpinner spinnerUnit,
            LayoutTitlebarBinding toolbar, TextView tvTitle, TextView tvUnitLabel, int kind) {
        this.kind = kind;
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
        this.etUnit = etUnit;
        this.spinnerUnit = spinnerUnit;
        this.toolbar = toolbar;
        this.tvTitle = tvTitle;
        this.tvUnitLabel = tvUnitLabel;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
