/*
 * Runs one of two network diagnostics chosen by the integer kind. Kind 0 inspects the active
 * connection and records the routing table; any other kind checks for a system proxy or another
 * VPN. getCheckType and diagnose switch on the same field, so their mappings must stay in step.
 * Each diagnose call builds a fresh DiagnoseItemResult, attaches a check-specific info object, and
 * fills in the result, fail count and a localized message. The caller supplies the NetworkInfo and
 * Wi-Fi frequency through DiagnoseParam; this class does not query them itself.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.diagnose.CheckNetStatusItem$DiagnoseResultNet;
import com.bytedance.topgo.base.diagnose.CheckProxyItem$DiagnoseResultProxy;
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;
import com.bytedance.topgo.base.diagnose.DiagnoseResultType;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.volcengine.corplink.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class DiagnoseNetCheck implements DiagnoseCheck {
    /**
     * Only 0 selects the network check. Every other value, including negatives, falls through to
     * the proxy check in both switches.
     */
    public final int checkKind;

    public DiagnoseNetCheck(int checkKind) {
        this.checkKind = checkKind;
    }

    @Override
    public final DiagnoseCheckType getCheckType() {
        switch (this.checkKind) {
            case 0:
                return DiagnoseCheckType.NET_CHECK;
            default:
                return DiagnoseCheckType.PROXY_CHECK;
        }
    }

    @Override
    public final DiagnoseItemResult diagnose(Context context, DiagnoseParam diagnoseParam, VpnInfoBean vpnInfoBean, VpnManager vpnManager) {
        switch (this.checkKind) {
            case 0:
                DiagnoseItemResult diagnoseItemResult = new DiagnoseItemResult();
                diagnoseItemResult.setType(DiagnoseCheckType.NET_CHECK);
                // The network info comes from the caller's parameter, and null is read as having
                // no connection at all.
                NetworkInfo networkInfo = diagnoseParam.networkInfo;
                CheckNetStatusItem$DiagnoseResultNet checkNetStatusItem$DiagnoseResultNet = new CheckNetStatusItem$DiagnoseResultNet();
                // The info object is attached before it is filled, so the setters called on it
                // later still appear in the returned result.
                diagnoseItemResult.setInfo(checkNetStatusItem$DiagnoseResultNet);
                checkNetStatusItem$DiagnoseResultNet.setBean(vpnInfoBean);
                // The disconnected path returns early with type -1 and a fail count of 1, so the
                // route dump below is never collected when there is no network.
                if (networkInfo == null) {
                    checkNetStatusItem$DiagnoseResultNet.setType(-1);
                    checkNetStatusItem$DiagnoseResultNet.setTypeName("DISCONNECTED");
                    diagnoseItemResult.failCount = 1;
                    diagnoseItemResult.setResult(DiagnoseResultType.ITEM_FAIL);
                    diagnoseItemResult.setMsg(context.getString(R.string.diagnose_net_check_fail));
                    diagnoseItemResult.setSuggest(context.getString(R.string.diagnose_net_suggest));
                    return diagnoseItemResult;
                }
                // Any non-null network counts as success. The branches below only label its kind
                // and format the message with that label.
                diagnoseItemResult.setResult(DiagnoseResultType.ITEM_SUCCESS);
                // Only the Wi-Fi branch copies the Wi-Fi frequency from the parameter.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    checkNetStatusItem$DiagnoseResultNet.setType(1);
                    checkNetStatusItem$DiagnoseResultNet.setTypeName("Wi-Fi");
                    checkNetStatusItem$DiagnoseResultNet.setWifiFrenquency(diagnoseParam.wifiFrequency);
                    diagnoseItemResult.setMsg(context.getString(R.string.diagnose_net_check_success, checkNetStatusItem$DiagnoseResultNet.getTypeName()));
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    checkNetStatusItem$DiagnoseResultNet.setType(checkNetStatusItem$DiagnoseResultNet.getMobileType(context));
                    checkNetStatusItem$DiagnoseResultNet.setTypeName(TopGoApplication.appContext.getString(R.string.diagnose_network_type_mobile));
                    diagnoseItemResult.setMsg(context.getString(R.string.diagnose_net_check_success, checkNetStatusItem$DiagnoseResultNet.getTypeName()));
                } else {
                    // Every other connection type gets the fixed type 3 and the label OTHER.
                    checkNetStatusItem$DiagnoseResultNet.setType(3);
                    checkNetStatusItem$DiagnoseResultNet.setTypeName("OTHER");
                    diagnoseItemResult.setMsg(context.getString(R.string.diagnose_net_check_success, checkNetStatusItem$DiagnoseResultNet.getTypeName()));
                }
                // Collects the output of the ip route command line by line, appending a newline
                // after each, so the stored text keeps the table's line layout.
                StringBuilder sb = new StringBuilder();
                Process process = null;
                BufferedReader bufferedReader = null;
                try {
                    ProcessBuilder processBuilder = new ProcessBuilder("ip", "route");
                    // Merging stderr into stdout means any error text from the command lands in
                    // ipRoute too, and only one stream has to be drained.
                    processBuilder.redirectErrorStream(true);
                    process = processBuilder.start();
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                        sb.append("\n");
                    }
                } catch (Exception e) {
                    // A failure to start or read the command is only logged. Whatever was read
                    // before the failure is still stored.
                    e.printStackTrace();
                } finally {
                    // The process and the reader are cleaned up independently, each swallowing its
                    // own exception, so a failure in one does not skip the other.
                    if (process != null) {
                        try {
                            process.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The route text is stored even when the command failed, which leaves it as an
                // empty string rather than null.
                checkNetStatusItem$DiagnoseResultNet.ipRoute = sb.toString();
                return diagnoseItemResult;
            default:
                DiagnoseItemResult diagnoseItemResult2 = new DiagnoseItemResult();
                diagnoseItemResult2.setType(DiagnoseCheckType.PROXY_CHECK);
                CheckProxyItem$DiagnoseResultProxy checkProxyItem$DiagnoseResultProxy = new CheckProxyItem$DiagnoseResultProxy();
                diagnoseItemResult2.setInfo(checkProxyItem$DiagnoseResultProxy);
                String str = TopGoApplication.appLabel;
                // proxyOn is 1 or 0, so it can double as the fail count assigned just below.
                int proxyOn = ProxyDetector.isProxyEnabled() ? 1 : 0;
                boolean otherVpnOpen = VpnDetector.isOtherVpnOpen(context);
                checkProxyItem$DiagnoseResultProxy.setOtherVpnOpen(otherVpnOpen);
                // The branches below set the result and count again for every case, so the final
                // values always come from them.
                diagnoseItemResult2.setResult(proxyOn != 0 ? DiagnoseResultType.ITEM_FAIL : DiagnoseResultType.ITEM_SUCCESS);
                diagnoseItemResult2.failCount = proxyOn;
                // The proxy check takes priority. When both a proxy and another VPN are present,
                // only the proxy message is reported, with a fail count of 1.
                if (proxyOn != 0) {
                    diagnoseItemResult2.setResult(DiagnoseResultType.ITEM_FAIL);
                    diagnoseItemResult2.failCount = 1;
                    // The failure message takes the app's app_name string as its format argument,
                    // read through the application's static context.
                    diagnoseItemResult2.setMsg(context.getString(R.string.diagnose_proxy_check_fail, TopGoApplication.appContext.getString(R.string.app_name)));
                } else if (otherVpnOpen) {
                    diagnoseItemResult2.setResult(DiagnoseResultType.ITEM_FAIL);
                    diagnoseItemResult2.failCount = 1;
                    diagnoseItemResult2.setMsg(context.getString(R.string.diagnose_proxy_vpn_check_fail, TopGoApplication.appContext.getString(R.string.app_name)));
                } else {
                    // Success requires that neither a proxy nor another VPN was detected, which
                    // resets the fail count to 0.
                    diagnoseItemResult2.setResult(DiagnoseResultType.ITEM_SUCCESS);
                    diagnoseItemResult2.failCount = 0;
                    diagnoseItemResult2.setMsg(context.getString(R.string.diagnose_proxy_check_success));
                }
                return diagnoseItemResult2;
        }
    }
}
