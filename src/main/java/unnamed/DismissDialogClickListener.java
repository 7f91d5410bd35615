/*
 * Click listener tied to one dialog. Kind 0 forwards the dialog and the clicked view to the about
 * screen's dismiss helper; any other kind dismisses the dialog directly.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.topgo.activity.AboutActivity;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog alertDialog, int kind) {
        this.kind = kind;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AboutActivity.forwardDismissDialog(this.dialog, view);
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
