/*
 * Immutable result holding the network date, the VPN settings and the tgw settings, with equality
 * over all three fields.
 */
package unnamed;

import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.bean.ZtnaSettingBean;

import java.util.Date;
import kotlin.jvm.internal.Intrinsics;

public final class VpnAndTgwSettingResult {
    public final Date netDate;
    public final VpnSettingBean vpnSetting;
    public final ZtnaSettingBean tgwSetting;

    public VpnAndTgwSettingResult(Date netDate, VpnSettingBean vpnSetting, ZtnaSettingBean tgwSetting) {
        // Only vpnSetting is checked for null. netDate and tgwSetting may be null, and hashCode
        // counts each of them as 0 in that case.
        Intrinsics.checkNotNullParameter(vpnSetting, "vpnSetting");
        this.netDate = netDate;
        this.vpnSetting = vpnSetting;
        this.tgwSetting = tgwSetting;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VpnAndTgwSettingResult)) {
            return false;
        }
        VpnAndTgwSettingResult vpnAndTgwSettingResult = (VpnAndTgwSettingResult) obj;
        if (!Intrinsics.areEqual(this.netDate, vpnAndTgwSettingResult.netDate) || !Intrinsics.areEqual(this.vpnSetting, vpnAndTgwSettingResult.vpnSetting) || !Intrinsics.areEqual(this.tgwSetting, vpnAndTgwSettingResult.tgwSetting)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        Date date = this.netDate;
        // Combines the fields with factor 31. For example, with netDate null, a vpnSetting hash of
        // 5 and a tgwSetting hash of 2, the result is (0 * 31 + 5) * 31 + 2 = 157.
        int hashCode = (this.vpnSetting.hashCode() + ((date == null ? 0 : date.hashCode()) * 31)) * 31;
        ZtnaSettingBean ztnaSettingBean = this.tgwSetting;
        int tgwSettingHash = 0;
        if (ztnaSettingBean != null) {
            tgwSettingHash = ztnaSettingBean.hashCode();
        }
        return hashCode + tgwSettingHash;
    }

    public final String toString() {
        return "VpnAndTgwSettingResult(netDate=" + this.netDate + ", vpnSetting=" + this.vpnSetting + ", tgwSetting=" + this.tgwSetting + ")";
    }
}
