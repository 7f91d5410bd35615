/*
 * One click listener class serves many dialogs, with the value fixed at construction choosing the
 * action. Some values forward the dialog and button index to handlers on activities or a fragment,
 * most cancel the dialog, and they differ in how a null dialog is treated.
 */
package unnamed;

import android.content.DialogInterface;

import com.bytedance.topgo.activity.AboutActivity;
import com.bytedance.topgo.activity.ActivateActivity;
import com.bytedance.topgo.activity.DeviceRegisterActivity;
import com.bytedance.topgo.activity.SpaKnockActivity;
import com.bytedance.topgo.passkey.fragment.PasskeyListFragment;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; it is not the clicked button, which arrives as the second
     * argument and is passed on only in the forwarding cases.
     */
    public final int kind;

    public DialogClickHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                // Cases 0, 1, 4, 5, 24 and 25 pass both arguments unchanged to the owning screen's
                // handler.
                AboutActivity.forwardUpdateCancel(dialogInterface, which);
                return;
            case 1:
                ActivateActivity.onActivateDialogClick(dialogInterface, which);
                return;
            case 2:
                // Cases 2–3, 6–8, 10 and 15–20 throw on a null dialog, then cancel it, which also
                // triggers the dialog's OnCancelListener.
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 3:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 4:
                DeviceRegisterActivity.onCancelRemoveCert(dialogInterface, which);
                return;
            case 5:
                DeviceRegisterActivity.onCancelDialog(dialogInterface, which);
                return;
            case 6:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 7:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 8:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 9:
                // Case 9 only performs the null check and leaves the dialog as it is.
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"<unused var>");
                return;
            case 10:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 11:
                // Case 11 dismisses instead of cancelling, so no cancel listener runs; it has no
                // null check.
                dialogInterface.dismiss();
                return;
            case 12:
                // Cases 12–14 and 21 ignore a null dialog instead of throwing.
                if (dialogInterface == null) return;
                dialogInterface.cancel();
                return;
            case 13:
                if (dialogInterface == null) return;
                dialogInterface.cancel();
                return;
            case 14:
                if (dialogInterface == null) return;
                dialogInterface.cancel();
                return;
            case 15:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 16:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 17:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 18:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 19:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 20:
                Intrinsics.checkNotNullParameter((Object)dialogInterface, (String)"dialog");
                dialogInterface.cancel();
                return;
            case 21:
                if (dialogInterface == null) return;
                dialogInterface.cancel();
                return;
            case 22:
                // Cases 22 and 23 call cancel with no null check, so a null dialog fails with
                // NullPointerException.
                dialogInterface.cancel();
                return;
            case 23:
                dialogInterface.cancel();
                return;
            case 24:
                PasskeyListFragment.onDeleteDialogCancel(dialogInterface, which);
                return;
            case 25:
                SpaKnockActivity.onKnockDialogClick(dialogInterface, which);
                return;
            // Any value outside 0–25, negatives included, falls through to the knock-dialog cancel
            // handler.
            default:
                SpaKnockActivity.onKnockDialogCancel(dialogInterface, which);
                return;
        }
    }
}
