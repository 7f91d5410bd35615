/*
 * Holds the state of a VPN settings screen. The selected protocol is read from ZtnaSettingManager
 * when the model is created. A selected URL, the selected host and a loading flag are kept, the
 * last two as LiveData. It also keeps an insertion-ordered set of recent entries plus query and
 * filter strings, both starting empty.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol;
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager;
import com.bytedance.topgo.network.TopGoHost;

import java.util.LinkedHashSet;
import kotlin.jvm.internal.Intrinsics;

public final class VpnSettingsViewModel extends ViewModel {
    public FinalVpnProtocol selectedProtocol;
    public String selectedUrl;
    /**
     * The selected host starts as null and loading starts as false, so first observers see no
     * selection and no spinner.
     */
    public final MutableLiveData selectedHostLiveData = new MutableLiveData(null);
    public final MutableLiveData loadingLiveData = new MutableLiveData(Boolean.FALSE);
    public final LinkedHashSet recentEntries = new LinkedHashSet();
    public String query = "";
    public String filter = "";

    public VpnSettingsViewModel() {
        this.selectedProtocol = ZtnaSettingManager.Companion.getInstance().getSelectedMode();
    }

    public static final void clearSelectedUrl(VpnSettingsViewModel vpnSettingsViewModel) {
        String url = vpnSettingsViewModel.selectedUrl;
        if (url != null) {
            if (Intrinsics.areEqual(url, url)) {
                vpnSettingsViewModel.selectedUrl = null;
            }
        } else {
            vpnSettingsViewModel.getClass();
        }
    }

    public final void clearSelectedHost() {
        // Skips setValue when the host is already null, so observers are not notified for a no-op.
        // LiveData.setValue must be called on the main thread.
        if (this.selectedHostLiveData.getValue() != null) {
            this.selectedHostLiveData.setValue(null);
        }
    }

    /**
     * Builds "<online host>:<ur_id>", with a missing host written as an empty string. Example:
     * host "h" and ur_id "7" give "h:7".
     */
    public static String buildCacheKey() {
        StringBuilder sb = new StringBuilder();
        String onlineHost = TopGoHost.getOnlineHost();
        if (onlineHost == null) {
            onlineHost = "";
        }
        sb.append(onlineHost);
        sb.append(':');
        AppConfig.getInstance().getClass();
        sb.append(AppConfig.getString("ur_id", ""));
        return sb.toString();
    }

    /**
     * Sets loading back to false (HomeFragment: an armed VPN launch then waits for the next
     * settings load); like clearSelectedHost, observers are not told of a no-op.
     */
    public final void clearLoading() {
        if (!Boolean.FALSE.equals(this.loadingLiveData.getValue())) {
            this.loadingLiveData.setValue(Boolean.FALSE);
        }
    }
}
