/*
 * Copies the spinner choice at the selected position into one of three login screens, and kind
 * picks which one. Kind 0 stores a unit on LoginChooseUnitActivity. Kind 1 and every other value
 * store an account-type string on one of two password fragments, log it and let the fragment
 * react.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bytedance.topgo.bean.UnitDetailBean;
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity;
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianPwdFragment;
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaOTPFragment;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Chooses the branch in onItemSelected, so it fixes which class target must be; a mismatch
     * fails with ClassCastException on the first selection.
     */
    public final int kind;
    public final Object target;
    /**
     * Indexed by the spinner position, so it must stay in step with the adapter's rows; every kind
     * except 0 casts it to ArrayList.
     */
    public final List items;

    public SpinnerItemSelectedListener(Object target, List items, int kind) {
        this.kind = kind;
        this.target = target;
        this.items = items;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                UnitDetailBean unit = (UnitDetailBean) this.items.get(position);
                ((LoginChooseUnitActivity) this.target).selectedUnit = unit;
                return;
            }
            case 1: {
                String accountType = (String) ((ArrayList) this.items).get(position);
                LoginV2FeilianPwdFragment fragment = (LoginV2FeilianPwdFragment) this.target;
                fragment.selectedAccountType = accountType;
                SdkUtils.logInfo(fragment.getLogTag(), "selected account type = " + fragment.selectedAccountType);
                // Runs after the field is set, so the fragment sees the new account type.
                fragment.onAccountTypeChanged();
                return;
            }
            default: {
                String accountType = (String) ((ArrayList) this.items).get(position);
                LoginV2ForgetPwdMfaOTPFragment fragment = (LoginV2ForgetPwdMfaOTPFragment) this.target;
                fragment.selectedAccountType = accountType;
                SdkUtils.logInfo(fragment.getLogTag(), "selected account type = " + fragment.selectedAccountType);
                fragment.onAccountTypeChanged();
                return;
            }
        }
    }

    /**
     * When nothing is selected, the previous choice stays in place.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
