/*
 * One View.OnClickListener serves many screens. kind selects a branch, and holder and payload are
 * cast to the types that branch expects before the click is forwarded or handled inline. Nothing
 * checks kind against the real argument types, so a listener built with a mismatched kind throws
 * ClassCastException when clicked. Kinds 0 to 28 have their own branches, and any other value goes
 * to the VpnNodeAdapter branch.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.activity.AppListActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.activity.adapter.AboutAdapter
import com.bytedance.topgo.activity.adapter.AccountLogAdapter
import com.bytedance.topgo.activity.adapter.ByodTrustedDevicesAdapter
import com.bytedance.topgo.activity.adapter.CastBuildingAdapter
import com.bytedance.topgo.activity.adapter.CastRoomAdapter
import com.bytedance.topgo.activity.adapter.GuestWifiAccountAdapter
import com.bytedance.topgo.activity.adapter.HomeAppSearchAdapter
import com.bytedance.topgo.activity.adapter.HomeMenuAdapter
import com.bytedance.topgo.activity.adapter.LoginAuthAdapter
import com.bytedance.topgo.activity.adapter.OTPMigrationAdapter
import com.bytedance.topgo.activity.adapter.VpnExportAdapter
import com.bytedance.topgo.activity.adapter.VpnNodeAdapter
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.BannerBean
import com.bytedance.topgo.bean.DeviceTrustedBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.LogListBean
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.LoginPasswordFragment
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.widget.HomeBannerLayout
import com.volcengine.corplink.R
import kotlin.jvm.internal.Ref

/**
 * kind is fixed at construction, so each listener always takes the same branch; holder and payload
 * are typed Any because their roles change per kind.
 */
class SwitchClickListener(
    val kind: Int,
    val holder: Any,
    val payload: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // Argument roles vary. Kinds 0, 7, 16, 17, 27, 28 and the fallback take the view
                // holder as holder and the adapter as payload. Kinds 1, 2, 3, 4 and 11 take the
                // adapter as holder, and kinds 1 and 2 pass a data item as payload.
                AboutAdapter.AboutViewHolder.clickCallback(holder as AboutAdapter.AboutViewHolder, payload as AboutAdapter, v)
            }
            1 -> {
                AccountLogAdapter.reportClick(holder as AccountLogAdapter, payload as LogListBean.LogItem, v)
            }
            2 -> {
                ByodTrustedDevicesAdapter.TrustedDeviceViewHolder.onInnerClick(holder as ByodTrustedDevicesAdapter, payload as DeviceTrustedBean.TrustedDeviceBean, v)
            }
            3 -> {
                CastBuildingAdapter.CastBuildingViewHolder.onRoomInnerClick(holder as CastBuildingAdapter, payload as CastBuildingAdapter.CastBuildingViewHolder, v)
            }
            4 -> {
                CastRoomAdapter.CastRoomViewHolder.onInnerClick(holder as CastRoomAdapter, payload as CastRoomAdapter.CastRoomViewHolder, v)
            }
            5 -> {
                // Below API 30 (Build.VERSION_CODES.R) the button shows loading and the Wi-Fi
                // named in tvWifiName is disconnected with refreshHandler. On API 30 and later,
                // connectEmployeeWifi is called directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    (holder as LoadingButton).startLoading()
                    (payload as EmployeeWifiPwdFragment).wifiConnector?.disconnect(
                        payload.mBinding.tvWifiName.text.toString(),
                        payload.refreshHandler
                    )
                } else {
                    (payload as EmployeeWifiPwdFragment).connectEmployeeWifi()
                }
            }
            6 -> {
                val fragment = holder as EmployeeWifiPwdFragment
                // Fills the admin user name into wifi_hide_password_tips and shows it; both
                // trailing arguments are null.
                DialogUtils.showDialog(
                    fragment.activity,
                    fragment.getString(
                        R.string.wifi_hide_password_tips,
                        (payload as WifiSettingBean.EmployeeSetting).adminUserName
                    ),
                    null, null
                )
            }
            7 -> {
                GuestWifiAccountAdapter.GuestAccountViewHolder.onRoomInnerClick(holder as GuestWifiAccountAdapter.GuestAccountViewHolder, payload as GuestWifiAccountAdapter, v)
            }
            // Acts only when the recycler view has an adapter. That adapter is cast to
            // GuestWifiAccountAdapter to read chosenItem, and the token comes from the same view
            // model that receives authToken.
            8 -> {
                (holder as MfaOtpBinding).recyclerView.adapter?.run {
                    (payload as WifiFragmentHost).viewModel().authToken(
                        payload.viewModel().token,
                        (this as GuestWifiAccountAdapter).chosenItem
                    )
                }
            }
            // Dismisses the dialog held in the ObjectRef, if any, then opens ScannerNativeActivity
            // from the payload activity.
            9 -> {
                ((holder as Ref.ObjectRef<*>).element as DialogView?)?.dismiss()
                with(payload as Activity){ startActivity(Intent(this, ScannerNativeActivity::class.java)) }
            }
            10 -> {
                val activated = holder as Ref.BooleanRef
                // The BooleanRef is shared across clicks, so starting from false, clicks give
                // true, false, true, and toggleIcon's activated state mirrors each value.
                activated.element = !activated.element
                (payload as ToggleItemBinding).toggleIcon.isActivated = activated.element
            }
            11 -> {
                HomeAppSearchAdapter.HomeAppSearchViewHolder.appListClick(holder as HomeAppSearchAdapter, payload as HomeAppSearchAdapter.HomeAppSearchViewHolder, v)
            }
            // Only the banner's link is passed on; nothing happens when clickListener is null.
            12 -> {
                (holder as HomeBannerLayout).clickListener?.onItemClick((payload as BannerBean).link)
            }
            13 -> {
                with(holder as HomeFragment) {
                    // The flag is flipped, the card is rebound with it, and then it is stored as 1
                    // or 0 under guest_card_show, so the saved value matches what was just drawn.
                    guestWifiViewModel.isGuestCardShowAll = !guestWifiViewModel.isGuestCardShowAll
                    bindGuestWifiCard(payload as GuestWifiRecordBean)
                    (guestCardPrefsLazy.value as GuestCardPreference).prefs.putInt(
                        "guest_card_show",
                        if (guestWifiViewModel.isGuestCardShowAll) 1 else 0
                    )
                }
            }
            14 -> {
                (holder as HomeFragment).run {
                    // resolveVpnProtocol runs before the dialog is cancelled and before navigation
                    // to the VPN settings destination.
                    resolveVpnProtocol()
                    (payload as AlertDialog).cancel()
                    findNavController().navigate(R.id.action_nav_home_to_nav_vpn_setting)
                }
            }
            15 -> {
                (holder as HomeFragment).run {
                    // The app list travels as the app_list extra; nothing starts while the
                    // fragment has no activity.
                    activity?.let {
                        it.startActivity(Intent(it, AppListActivity::class.java).apply { putExtra("app_list", payload as ApplicationListBean) })
                    }
                }
            }
            16 -> {
                HomeMenuAdapter.HomeMenViewHolder.itemClick(holder as HomeMenuAdapter.HomeMenViewHolder, payload as HomeMenuAdapter, v)
            }
            17 -> {
                LoginAuthAdapter.LoginAuthViewHolder.innerClick(holder as LoginAuthAdapter.LoginAuthViewHolder, payload as LoginAuthAdapter, v)
            }
            // reset looks up the current account again with the flag true, link opens the link
            // through DeepLinkRouter, and tips shows the hint. link and tips are skipped when
            // their text is null or empty, and any other type does nothing.
            18 -> {
                (holder as LoginSettingBean.ForgetPassword).let { forgetPassword ->
                    when (forgetPassword.type) {
                        "reset" -> {
                            (payload as LoginPasswordFragment).let {
                                it.loginViewModel().lookup(it.loginViewModel().account, true)
                            }
                        }
                        "link" -> {
                            if (!TextUtils.isEmpty(forgetPassword.link)) {
                                (payload as LoginPasswordFragment).activity?.let { activity ->
                                    DeepLinkRouter.openLink(activity, forgetPassword.link)
                                }
                            }
                        }
                        "tips" -> {
                            if (!TextUtils.isEmpty(forgetPassword.hint)) {
                                (payload as LoginPasswordFragment).let {
                                    DialogUtils.showDialog(it.activity, forgetPassword.hint, null, null)
                                }
                            }
                        }
                    }
                }
            }
            // Kinds 19 to 23 share one pattern: read the holder's bound item, and only when it is
            // non-null pass it to the adapter's listener, which itself may be null.
            19 -> {
                (holder as AuthOrderViewHolder).run {
                    val holderItem = authOrder
                    // Copying the property into a local keeps the null check valid for the call.
                    if (holderItem != null) {
                        (payload as AuthOrderAdapter).listener?.onOrderSelected(holderItem)
                    }
                }
            }
            20 -> {
                (holder as AuthOrderItemViewHolder).run {
                    val holderItem = this.authOrder
                    if (holderItem != null) {
                        (payload as AuthOrderItemAdapter).listener?.accept(holderItem)
                    }
                }
            }
            21 -> {
                (holder as CountryCodeViewHolder).run {
                    val holderItem = item
                    if (holderItem != null) {
                        (payload as CountryCodeAdapter).itemListener?.onResult(holderItem)
                    }
                }
            }
            22 -> {
                (holder as MfaTypeViewHolder).run {
                    val holderItem = mfaType
                    if (holderItem != null) {
                        (payload as MfaTypeAdapter).mfaListener?.onItemClick(holderItem)
                    }
                }
            }
            23 -> {
                (holder as CredentialViewHolder).run {
                    val holderItem = selectedItem
                    if (holderItem != null) {
                        (payload as CredentialAdapter).listener?.onCredentialSelected(holderItem)
                    }
                }
            }
            // Kinds 24 and 25 hand the payload dialog to the holder's own callback.
            24 -> {
                (holder as DispatchConsumer).onResult(payload as AlertDialog)
            }
            25 -> {
                (holder as AgreementCallback).onResult(payload as AlertDialog)
            }
            26 -> {
                with(payload as Dialog) {
                    (holder as DialogInterface.OnClickListener).onClick(this, DialogInterface.BUTTON_POSITIVE)
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
            27 -> {
                OTPMigrationAdapter.HomeOtpMigrationViewHolder.otpMigrationClick(
                    holder as OTPMigrationAdapter.HomeOtpMigrationViewHolder,
                    payload as OTPMigrationAdapter,
                    v!!
                )
            }
            28 -> {
                VpnExportAdapter.VpnExportViewHolder.exportClick(
                    holder as VpnExportAdapter.VpnExportViewHolder,
                    payload as VpnExportAdapter,
                    v
                )
            }
            else -> {
                VpnNodeAdapter.VpnNodeViewHolder.onInnerClick(holder as VpnNodeAdapter.VpnNodeViewHolder, payload as VpnNodeAdapter, v)
            }
        }
    }
}
