/*
 * Shared click handler for the MFA registration dialog, where action picks the button's behaviour
 * and all work goes to the fragment's VpnMfaViewModel. Each branch reads the ViewModel's current
 * MfaRegistrationState. Whether the dialog closes depends on the state read right after a call: if
 * dismissRegistration leaves it null, the fragment dismisses itself with state loss allowed. The
 * code input comes from the fragment's binding, which may be null when no view exists.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.bytedance.topgo.fragment.DPOPMfaDialogFragment;
import com.bytedance.topgo.viewmodel.VpnMfaViewModel;
import kotlin.jvm.internal.Intrinsics;

public final class DPOPMfaDialogClickListener implements View.OnClickListener {
    /**
     * 0 cancels registration, 1 sends a code, 2 switches the verification type, and any other
     * value submits or confirms the registration.
     */
    public final int action;
    public final DPOPMfaDialogFragment fragment;

    public DPOPMfaDialogClickListener(DPOPMfaDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditText editText;
        Editable text;
        switch (this.action) {
            case 0:
                DPOPMfaDialogFragment dPOPMfaDialogFragment = this.fragment;
                dPOPMfaDialogFragment.getViewModel().dismissRegistration();
                // The dialog closes only when the state read right after dismissRegistration is
                // null; otherwise it stays open.
                if (dPOPMfaDialogFragment.getViewModel().getState().getValue() == null) {
                    dPOPMfaDialogFragment.dismissAllowingStateLoss();
                    return;
                }
                return;
            case 1:
                this.fragment.getViewModel().sendCode();
                return;
            case 2:
                DPOPMfaDialogFragment dPOPMfaDialogFragment2 = this.fragment;
                VpnMfaState state = dPOPMfaDialogFragment2.getViewModel().getState().getValue();
                if (state != null) {
                    // Switching is only possible when another verification type is offered
                    boolean hasOtherType = false;
                    if (!state.isDeviceKeyRegistrationPending()) {
                        for (String type : state.types) {
                            if (!Intrinsics.areEqual(type, state.type)) {
                                hasOtherType = true;
                                break;
                            }
                        }
                    }
                    // When there is no other type to switch to, or while confirming, this button
                    // behaves like action 0 and cancels the registration.
                    if (!hasOtherType) {
                        dPOPMfaDialogFragment2.getViewModel().dismissRegistration();
                        if (dPOPMfaDialogFragment2.getViewModel().getState().getValue() == null) {
                            dPOPMfaDialogFragment2.dismissAllowingStateLoss();
                            return;
                        }
                        return;
                    }
                    MfaDialogBinding binding = dPOPMfaDialogFragment2.binding;
                    if (binding != null) {
                        // The field is cleared before switching so that a code typed for the old
                        // type does not stay in the input.
                        text = ((EditText) binding.codeInput).getText();
                        if (text != null) {
                            text.clear();
                        }
                    }
                    // Picks the type after the selected one, wrapping round to the first. For
                    // example, with types [a, b, c] and b selected, c is chosen, and with c, a.
                    String nextType = state.types.get((state.types.indexOf(state.type) + 1) % state.types.size());
                    if (nextType != null) {
                        dPOPMfaDialogFragment2.getViewModel().selectType(nextType);
                        return;
                    }
                    return;
                }
                return;
            default:
                DPOPMfaDialogFragment dPOPMfaDialogFragment3 = this.fragment;
                VpnMfaState currentState = dPOPMfaDialogFragment3.getViewModel().getState().getValue();
                if (currentState != null) {
                    // While confirming, the typed code is not read; confirmRegistration is called
                    // instead.
                    if (currentState.isDeviceKeyRegistrationPending()) {
                        dPOPMfaDialogFragment3.getViewModel().confirmRegistration();
                        return;
                    }
                    VpnMfaViewModel viewModel = dPOPMfaDialogFragment3.getViewModel();
                    MfaDialogBinding currentBinding = dPOPMfaDialogFragment3.binding;
                    // A missing binding, input or text submits an empty string instead of null.
                    String code = (currentBinding == null || (editText = (EditText) currentBinding.codeInput) == null || (text = editText.getText()) == null) ? null : text.toString();
                    if (code == null) {
                        code = "";
                    }
                    viewModel.submitRegistration(code);
                    return;
                }
                return;
        }
    }
}
