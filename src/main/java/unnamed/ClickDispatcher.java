/*
 * One click listener serving many views: kind decides what a click does, and target is the object
 * it acts on, cast to the type that branch expects. Most branches pass the clicked view to a
 * static handler on an activity or adapter. Others dismiss a dialog, navigate with stored
 * directions, report a country code, clear an OTP input field or run a stored callback. If kind
 * and target don't match, the cast fails with ClassCastException when the view is clicked, not
 * when the listener is built.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.activity.OTPMigrationActivity;
import com.bytedance.topgo.activity.ScannerNativeActivity;
import com.bytedance.topgo.activity.VpnRecoveryLogActivity;
import com.bytedance.topgo.activity.adapter.VpnNodeAdapter;
import com.bytedance.topgo.view.PhoneInputLayout;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    /**
     * Its runtime type must match kind: kind 0 needs a MainActivity, kind 1 a Dialog, kind 4 a
     * PhoneInputLayout, and any kind above 9 a Function0.
     */
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = target;
        switch (kind) {
            case 0:
                MainActivity.onCopyEmailClicked((MainActivity) obj, view);
                return;
            case 1:
                Dialog dialog = (Dialog) obj;
                // Dismisses only a dialog that is showing, so extra clicks do nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 2:
                Navigation.findNavController(view).navigate((NavDirections) obj);
                return;
            case 3:
                OTPMigrationActivity.onViewClicked((OTPMigrationActivity) obj, view);
                return;
            case 4:
                PhoneInputLayout phoneInputLayout = (PhoneInputLayout) obj;
                // The listener is optional; when it is null the click is ignored.
                ValueCallback countryCodeListener = phoneInputLayout.countryCodeListener;
                if (countryCodeListener != null) {
                    countryCodeListener.onResult(phoneInputLayout.getCountryCode());
                    return;
                }
                return;
            case 5:
                // Reading the static field triggers PhoneInputLayout class initialization
                int initMarker = PhoneInputLayout.INIT_MARKER;
                ((EditText) ((MfaOtpBinding) obj).inputView).setText("");
                return;
            case 6:
                ScannerNativeActivity.onAlbumButtonClick$lambda$5((ScannerNativeActivity) obj, view);
                return;
            case 7:
                VpnNodeAdapter.VpnNodeViewHolder.onNodeClicked((VpnNodeAdapter) obj, view);
                return;
            case 8:
                VpnRecoveryLogActivity.onViewClicked((VpnRecoveryLogActivity) obj, view);
                return;
            case 9:
                // The view is not used, but a null view still throws here before the callback
                // runs.
                Intrinsics.checkNotNullParameter(view, "<unused var>");
                ((TipsBannerController) obj).primaryCallback.invoke();
                return;
            default:
                ((Function0) obj).invoke();
                return;
        }
    }
}
