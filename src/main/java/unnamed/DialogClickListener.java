/*
 * Click listener that hands its AlertDialog to a ValueCallback callback. Both variant values take the
 * same path, and a null callback makes the click do nothing.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final ValueCallback callback;
    public final int variant;

    public DialogClickListener(ValueCallback callback, AlertDialog dialog, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ValueCallback consumer2 = this.callback;
                // The callback decides what happens to the dialog, since the listener itself never
                // dismisses it.
                if (consumer2 != null) {
                    consumer2.onResult(this.dialog);
                    return;
                }
                return;
            default:
                ValueCallback consumer22 = this.callback;
                if (consumer22 != null) {
                    consumer22.onResult(this.dialog);
                    return;
                }
                return;
        }
    }
}
