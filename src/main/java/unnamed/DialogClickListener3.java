/*
 * Routes a dialog button click to one screen's handler, chosen by the eventType fixed at
 * construction. target must be the type that the chosen case casts to; a mismatched pair fails
 * with ClassCastException only when the button is clicked. Every value outside 0 to 5 reaches the
 * WiredLanActivity handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.lifecycle.LifecycleOwnerKt;

import com.bytedance.topgo.activity.ActivateActivity;
import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.activity.ScannerNativeActivity;
import com.bytedance.topgo.activity.WiredLanActivity;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.debug.DebugActivity;
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment;
import com.bytedance.topgo.fragment.LoginBaseAccountFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int eventType;
    public final Object target;

    public DialogClickListener3(Object target, int eventType) {
        this.eventType = eventType;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.eventType) {
            case 0:
                ActivateActivity.onActivateDialogClick((ActivateActivity) this.target, dialogInterface, which);
                return;
            case 1: {
                DebugActivity debugActivity = (DebugActivity) this.target;
                ObjectHolder2 binding = debugActivity.binding;
                // A missing binding is passed to Intrinsics.throwUninitializedPropertyAccessException,
                // which throws; the throw null after it is never reached.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((Button) binding.extra).setEnabled(false);
                // The button is disabled before DeleteKeyCoroutine starts in the activity's
                // lifecycle scope, which cancels the coroutine once that lifecycle is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(debugActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteKeyCoroutine(debugActivity, null));
                return;
            }
            case 2:
                Intrinsics.checkNotNullParameter(dialogInterface, "<unused var>");
                ((EmployeeWifiPwdFragment) this.target).getEmployeeViewModel().resetEmployeePassword();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(dialogInterface, "<unused var>");
                ((LoginBaseAccountFragment) this.target).getClass();
                SessionManager.getInstance().clear();
                AppActions.relaunch(true);
                return;
            case 4:
                MainActivity.onUpgradeCancelClicked((VpnSettingBean) this.target, dialogInterface, which);
                return;
            case 5:
                ScannerNativeActivity.showPermissionDeniedDialog$lambda$4((ScannerNativeActivity) this.target, dialogInterface, which);
                return;
            default:
                WiredLanActivity.onResetConfirmed((WiredLanActivity) this.target, dialogInterface, which);
                return;
        }
    }
}
