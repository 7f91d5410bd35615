/*
 * Routes many unrelated callbacks through one ValueCallback class: each instance pairs a receiver
 * with an integer code, and accept casts the receiver and the incoming value to the types that
 * code expects before acting. The branches cover click forwarding, fragment navigation, agreement
 * toggles, MFA code requests, search history upkeep, string collection and Wi-Fi state reporting.
 * The code is fixed at construction, so one instance always runs the same branch. A receiver or
 * value of the wrong type for that branch throws ClassCastException at the cast.
 */
package unnamed

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.activity.AboutActivity
import com.bytedance.topgo.activity.ActivateActivity
import com.bytedance.topgo.activity.CastActivateActivity
import com.bytedance.topgo.activity.DeviceRegisterActivity
import com.bytedance.topgo.activity.LoginScanResultActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.bean.AboutItemBean
import com.bytedance.topgo.bean.CastRoomBean
import com.bytedance.topgo.bean.DeviceTrustedBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.fragment.HomeAppListFragment
import com.bytedance.topgo.fragment.HomeAppSearchFragment
import com.bytedance.topgo.fragment.LoginAccountFragment
import com.bytedance.topgo.fragment.LoginAccountLdapFragment
import com.bytedance.topgo.fragment.LoginAccountRadiusFragment
import com.bytedance.topgo.fragment.LoginBaseAccountFragment
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaOTPFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ScanPCFragment
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.viewmodel.VpnLocationViewModel
import com.volcengine.corplink.R
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.Dispatchers

/**
 * Routes a callback value to the handler selected by [type]; [receiver] is the object that handler works on.
 */
class DispatchConsumer(private val receiver: Any?, private val type: Int) : ValueCallback<Any?> {
    /**
     * Codes 5, 10, 12–14 and 16–19 ignore value entirely and act only on the receiver's own state.
     */
    override fun onResult(value: Any?) {
        when (type) {
            0 -> (receiver as AboutActivity).performItemClick(value as AboutItemBean)
            1 -> ActivateActivity.onUploadClick(receiver as ActivateActivity, value as AlertDialog)
            2 -> (receiver as BaseFragment).onSsidSelected(value as WifiSettingBean.EmployeeSetting.SSID)
            3 -> CastActivateActivity.onRoomChosen(receiver as CastActivateActivity, value as CastRoomBean)
            4 -> DeviceRegisterActivity.onTrustDeviceClick(
                receiver as DeviceRegisterActivity,
                value as DeviceTrustedBean.TrustedDeviceBean
            )
            5 -> {
                val fragment = receiver as HomeAppListFragment
                fragment.findNavController().navigate(R.id.action_app_list_to_app_search)
            }
            6 -> {
                val bean = value as LabInfoBean
                val fragment = receiver as HomeAppSearchFragment
                // Creating the list lazily lets the first click work even when no saved history
                // has been loaded into the fragment.
                if (fragment.searchResults == null) {
                    fragment.searchResults = ArrayList()
                }
                val history = fragment.searchResults
                if (history != null) {
                    // Move the clicked app to the front of the recent list
                    if (history.contains(bean)) {
                        history.remove(bean)
                        history.add(0, bean)
                    } else {
                        // The list is trimmed only above 10 entries, so it settles at 11: with 11
                        // entries the last is dropped and the new one is prepended, giving 11
                        // again.
                        if (history.size > 10) {
                            history.removeAt(history.lastIndex)
                        }
                        history.add(0, bean)
                    }
                    // The key is the lowercase MD5 hex of the page's cache key, the key the page reads its
                    // history back from.
                    val key = HashUtils.getStringMd5(fragment.cacheKey).lowercase(Locale.ROOT)
                    // The save is launched only after the in-memory list has been reordered, so it
                    // sees the new order; it runs on the background dispatcher within the view
                    // model's scope, so it is cancelled when that view model is cleared.
                    CoroutineLaunchers.launch(
                        fragment.viewModel.viewModelScope,
                        Dispatchers.IO,
                        null,
                        SaveSearchHistoryTask(key, fragment, null),
                        2
                    )
                }
            }
            7 -> {
                // first is the agreement item's index and second is whether that item is now
                // agreed to.
                val pair = value as Pair<Int, Boolean>
                val agreeViewModel = (receiver as LoginAccountFragment).agreementViewModel
                val currentAgreement = agreeViewModel.mCurrentAgreementBean
                // When there is no current agreement bean, or the lookup yields null for the
                // index, the toggle is dropped and nothing changes.
                val item = currentAgreement?.safeGetAgreementItem(pair.first.toInt())
                if (item != null) {
                    item.isAgreed = pair.second
                }
            }
            8 -> {
                val pair = value as Pair<Int, Boolean>
                val agreeViewModel = (receiver as LoginAccountLdapFragment).agreementViewModel
                val currentAgreement = agreeViewModel.mCurrentAgreementBean
                val item = currentAgreement?.safeGetAgreementItem(pair.first.toInt())
                if (item != null) {
                    item.isAgreed = pair.second
                }
            }
            9 -> {
                val pair = value as Pair<Int, Boolean>
                val agreeViewModel = (receiver as LoginAccountRadiusFragment).agreementViewModel
                val currentAgreement = agreeViewModel.mCurrentAgreementBean
                val item = currentAgreement?.safeGetAgreementItem(pair.first.toInt())
                if (item != null) {
                    item.isAgreed = pair.second
                }
            }
            10 -> {
                val fragment = receiver as LoginBaseAccountFragment
                // A fragment that is not attached has no activity, and the post-login navigation
                // is then skipped.
                val activity = fragment.activity
                if (activity != null) {
                    DeepLinkRouter.navigateToMainAfterLogin(activity, true)
                }
            }
            11 -> LoginScanResultActivity.onAlertDismiss(receiver as LoginScanResultActivity, value as AlertDialog)
            12 -> {
                val fragment = receiver as LoginV2ForgetPwdMfaEmailFragment
                val binding = fragment.mBinding
                val email = (binding.inputField as ClearIconEditText).text.toString()
                // Only a truly empty field is rejected: whitespace-only input is still sent as the
                // email.
                if (email.length == 0) {
                    ToastUtils.show(0, fragment.emptyEmailHint)
                } else {
                    fragment.viewModel.sendCode("forget_password", "email", "email", email)
                }
            }
            13 -> {
                val fragment = receiver as LoginV2ForgetPwdMfaOTPFragment
                val countryCodeActivity = fragment.activity
                // Request code 1002 is how the chosen country code's reply is matched in the
                // fragment's activity result handling.
                fragment.startActivityForResult(Intent(countryCodeActivity, LoginV2CountryCodeActivity::class.java), 1002)
            }
            14 -> (receiver as LoginV2LdapFragment).onCommitBtnClick()
            15 -> {
                val mfaType = value as String
                val activity = receiver as LoginV2MfaActivity
                activity.currentMfaType = mfaType
                // The current MFA page is popped first, so the new one replaces it rather than
                // stacking on top of it.
                activity.findNavController(R.id.login_v2_mfa_nav_host).popBackStack()
                // A type not listed here navigates nowhere, so the nav host is left one entry
                // shorter than before while currentMfaType still holds the unknown value.
                when (mfaType) {
                    "mobile" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaMobileFragment)
                    "passkey" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaPasskeyFragment)
                    "otp" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaOTPFragment)
                    "email" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaEmailFragment)
                    "password" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaPasswordFragment)
                    else -> {}
                }
                // The view refresh runs after navigation for every type, including unrecognized
                // ones.
                activity.updateMfaTypeView()
            }
            16 -> {
                val fragment = receiver as LoginV2MfaEmailFragment
                val currentAccount = fragment.viewModel.mCurrentAccount
                // Without a current account there is no one to send the code to, so no request is
                // made.
                if (currentAccount != null) {
                    fragment.viewModel.sendMfaCode("feilian", "email", currentAccount)
                }
            }
            17 -> {
                val fragment = receiver as LoginV2MfaMobileFragment
                val currentAccount = fragment.viewModel.mCurrentAccount
                if (currentAccount != null) {
                    fragment.viewModel.sendMfaCode("feilian", "mobile", currentAccount)
                }
            }
            18 -> (receiver as LoginV2RadiusFragment).onCommitBtnClick()
            19 -> {
                val jumpContext = receiver as LoginV2ScanPCFragment
                val fragmentContext = jumpContext.activity
                val scanIntent = Intent(fragmentContext, ScannerNativeActivity::class.java)
                // The "from_page" extra lets the scanner tell that it was opened from the
                // scan-to-log-in-on-PC page.
                scanIntent.putExtra("from_page", "login_by_scan_pc")
                jumpContext.startActivity(scanIntent)
            }
            20 -> {
                val targetList = receiver as LinkedList<String>
                // Null and empty values are skipped, so the receiving list only ever gains
                // non-empty strings.
                if (value != null && value != "") {
                    targetList.add(value as String)
                }
            }
            21 -> VpnLocationViewModel.storeNetworkLocations(receiver as VpnLocationViewModel, value as List<VpnLocationBean>?)
            else -> {
                // Every code outside 0–21 lands here and treats the receiver as a
                // WifiConnectHelper; enabled may be null and is passed on unchanged.
                val enabled = value as Boolean?
                val wifiHelper = receiver as WifiConnectHelper
                SdkUtils.logInfo("WifiUtils", "WIFI ENABLED... $enabled")
                // A lambda of the Wi-Fi connect library's own state callback, which the app never
                // builds: its receiver's members are the library's.
                throw UnsupportedOperationException("WifiUtils library lambda: $wifiHelper")
            }
        }
    }
}
