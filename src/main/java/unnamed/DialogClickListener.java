/*
 * Click listener that hands its AlertDialog to a Consumer2 callback. Both variant values take the
 * same path, and a null callback makes the click do nothing.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Consumer2 callback;
    public final int variant;

    public DialogClickListener(Consumer2 consumer2, AlertDialog alertDialog, int i) {
        this.variant = i;
        this.callback = consumer2;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                Consumer2 consumer2 = this.callback;
                // The callback decides what happens to the dialog, since the listener itself never
                // dismisses it.
                if (consumer2 != null) {
                    consumer2.accept(this.dialog);
                    return;
                }
                return;
            default:
                Consumer2 consumer22 = this.callback;
                if (consumer22 != null) {
                    consumer22.accept(this.dialog);
                    return;
                }
                return;
        }
    }
}
