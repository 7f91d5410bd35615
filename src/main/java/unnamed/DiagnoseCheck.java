/*
 * One check of the network diagnosis. diagnose runs it synchronously (off the main thread) with
 * the diagnosis parameters and the VPN state, and returns its result. CheckApiItem, CheckDnsItem,
 * DiagnoseNetCheck and TgwDiagnoseCheck implement it; DiagnoseManager runs them in turn.
 */
package unnamed;

import android.content.Context;

import com.bytedance.topgo.base.diagnose.DiagnoseCheckType;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;

public interface DiagnoseCheck {
    DiagnoseCheckType getCheckType();

    DiagnoseItemResult diagnose(Context context, DiagnoseParam param, VpnInfoBean vpnInfoBean, VpnManager vpnManager);
}
