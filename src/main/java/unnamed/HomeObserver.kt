/*
 * HomeFragment's LiveData observers (wrapped in ObserverAdapter), one per kind: 0 toolbox,
 * 1 apps, 2 VPN enabled flag, 3 VPN licence status, 4 ZTNA node list, 5 banners, 6 OTP added by
 * scan, 7 Wi-Fi certificate state, 8 guest Wi-Fi record, 9 MFA types for showing the OTP codes,
 * 10/11 an armed VPN launch (its action id / its settings being ready).
 */
package unnamed

import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.BannerBean
import com.bytedance.topgo.bean.CertAppliedBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.widget.HomeBannerLayout

class HomeObserver(val fragment: HomeFragment, val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> fragment.bindToolbox(value as List<LabInfoBean>?)
            1 -> fragment.bindAppList(value as ApplicationListBean?)
            2 -> {
                fragment.vpnEnabled = value as Boolean? ?: false
                fragment.refreshVpnSwitch()
            }
            3 -> {
                fragment.vpnStatus = value as Int? ?: -1
                fragment.refreshVpnSwitch()
            }
            // The node list changed: a proxy-mode card shows the saved node again.
            4 -> if (fragment.resolveVpnProtocol() == FinalVpnProtocol.PROXY) fragment.restoreSelectedNode()
            5 -> {
                val banners = value as List<BannerBean>?
                val layout = fragment.mBinding.layoutNotifyInfo.getLayoutBanner()
                layout.clickListener = HomeBannerLayout.OnBannerClickListener { HomeFragmentCallback(fragment, 4).onResult(it) }
                layout.setBanners(banners)
            }
            // A scanned OTP was saved (null: the toast was shown): the OTP card may appear now.
            6 -> if (value != null) {
                fragment.refreshVpnSwitch()
                fragment.refreshOtpLayout()
            }
            7 -> fragment.bindCertState(value as CertAppliedBean?)
            8 -> fragment.bindGuestWifiSection(value as GuestWifiRecordBean?)
            // Showing the OTP codes needs verification: MainActivity shows the OTP dialog.
            9 -> (value as MfaTypeBean?)?.let { (fragment.activity as? MainActivity)?.enqueueOtpMfa(it) }
            else -> fragment.refreshNotifyState()
        }
    }
}
