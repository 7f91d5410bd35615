/*
 * Implements ValueCallback for several login and VPN callbacks, with kind choosing how the three
 * stored arguments are cast and used. Kinds 0 and 1 resume normal or third-party login on the
 * activity. Kind 2 handles confirmation of the agreement dialog. Any other kind hands the Boolean
 * result to UnifiedVpnRouter.releaseSelectionApplying.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.topgo.base.vpn.UnifiedVpnRouter;
import com.bytedance.topgo.bean.AgreementBean;
import com.bytedance.topgo.bean.AgreementItemBean;
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean;
import com.bytedance.topgo.loginv2.activity.LoginV2Activity;
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AgreementCallback implements ValueCallback {
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;

    /**
     * Always builds kind 2. It stores the checkbox layout in arg2 and the activity in arg1, the
     * slots case 2 casts them from.
     */
    public AgreementCallback(final PrivacyCheckboxGroupLayout layout, final LoginV2Activity activity, final ValueCallback callback) {
        this.kind = 2;
        this.arg2 = layout;
        this.arg1 = activity;
        this.arg3 = callback;
    }

    public AgreementCallback(final int kind, final Object arg1, final Object arg2, final Object arg3) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void onResult(final Object o) {
        // Each branch casts the arguments to the types its kind expects, so a mismatched
        // constructor call fails with ClassCastException in onResult.
        switch (this.kind) {
            case 0: {
                final Boolean b = (Boolean)o;
                LoginV2Activity.continueLogin((LoginV2Activity)this.arg1, (List)this.arg2, (String)this.arg3);
                break;
            }
            case 1: {
                final Boolean b2 = (Boolean)o;
                LoginV2Activity.continueThirdPartyLogin((LoginV2Activity)this.arg1, (List)this.arg2, (ThirdPartyLoginInfoGroupBean)this.arg3);
                break;
            }
            case 2: {
                final AlertDialog dialog = (AlertDialog)o;
                final PrivacyCheckboxGroupLayout privacyCheckboxGroupLayout = (PrivacyCheckboxGroupLayout)this.arg2;
                // agreeRequired runs on the layout before its items are read back.
                privacyCheckboxGroupLayout.agreeRequired();
                final AgreementBean mCurrentAgreementBean = ((LoginV2Activity)this.arg1).getMAgreementViewmodel().getMCurrentAgreementBean();
                if (mCurrentAgreementBean != null) {
                    final List<AgreementItemBean> agreementList = mCurrentAgreementBean.getAgreementList();
                    if (agreementList != null) {
                        // Copies each checkbox item's agreed value into the list entry at the same
                        // index. With a list of three where layout item 1 is null, entries 0 and 2
                        // are updated and entry 1 keeps its value. A missing bean or list skips
                        // the copy but not the steps after it.
                        final int size = agreementList.size();
                        Boolean agreed;
                        for (int i = 0; i < size; ++i) {
                            final AgreementItemBean agreementItem = privacyCheckboxGroupLayout.getAgreementItem(i);
                            if (agreementItem != null) {
                                agreed = agreementItem.isAgreed();
                            }
                            else {
                                agreed = null;
                            }
                            if (agreed != null) {
                                agreementList.get(i).setAgreed(agreed.booleanValue());
                            }
                        }
                    }
                }
                ((ValueCallback)this.arg3).onResult(Boolean.TRUE);
                dialog.dismiss();
                break;
            }
            default: {
                final Boolean b3 = (Boolean)o;
                UnifiedVpnRouter.releaseSelectionApplying((AtomicBoolean)this.arg1, (UnifiedVpnRouter)this.arg2, (ValueCallback)this.arg3, b3);
            }
        }
    }
}
