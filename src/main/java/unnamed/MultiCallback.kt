/*
 * One ValueCallback serves many unrelated UI, login and VPN callbacks, picked by type. The first and
 * second fields hold the objects each case needs, and value is the argument passed to accept. Each
 * case casts these three to fixed types, so a mismatched combination throws ClassCastException
 * when accept runs. Most cases only log, read view state and hand off to an activity, fragment,
 * view model or router.
 */
package unnamed

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.activity.LoginByWebActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.LoginBaseAccountFragment
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers

class MultiCallback(
    val type: Int,
    val first: Any?,
    val second: Any?
) : ValueCallback<Any?> {
    override fun onResult(value: Any?) {
        when (type) {
            0 -> {
                val text = value as String
                val dialog = first as GuestWifiDialogFragment
                SdkUtils.logInfo(dialog.logTag, "input phone=$text")
                val binding = second as ItemCountryCodeBinding
                val button = binding.confirmButton as Button
                val length = text.length
                // The confirm button is enabled only while the typed text is non-empty.
                GuestWifiDialogFragment.setButtonEnabled(dialog.host, button, length > 0)
            }
            1 -> {
                val dialog = value as AlertDialog
                val checkBox = first as PrivacyCheckboxGroupLayout
                // The checkbox group is marked as requiring agreement before its per-item states
                // are copied back.
                checkBox.agreeRequired()
                val fragment = second as LoginBaseAccountFragment
                val viewModel = fragment.getAgreementViewModel()
                val agreementList = viewModel.mCurrentAgreementBean?.agreementList
                run {
                    // With no current agreement list nothing is copied, but the dialog is still
                    // dismissed.
                    if (agreementList == null) {
                        return@run
                    }
                    var index = 0
                    val length = agreementList.size
                    while (index < length) {
                        val agreementView = checkBox.getAgreementItem(index)
                        val agreeValue = agreementView?.isAgreed
                        // An item with no view or no agreed state keeps its earlier isAgreed
                        // value.
                        if (agreeValue != null) {
                            agreementList[index].isAgreed = agreeValue
                        }
                        index++
                    }
                }
                dialog.dismiss()
            }
            2 -> {
                val isAgree = value as Boolean?
                SdkUtils.logInfo("LoginBaseAccountFragment", "sign callback $isAgree")
                val userInfo = first as UserInfo?
                userInfo?.let {
                    val fragment = second as LoginBaseAccountFragment
                    MainActivity.SaveOtp.saveUserInfo(it, null, DispatchConsumer(fragment, 10))
                }
            }
            3 -> {
                val isAgree = value as Boolean
                val activity = first as LoginByWebActivity
                val userInfo = second as UserInfo
                LoginByWebActivity.onSignResult(activity, userInfo, isAgree)
            }
            4 -> {
                val isAgree = value as Boolean
                val accountSaver = MainActivity.SaveOtp
                val userInfo = first as UserInfo
                val platform = (second as LoginPasswordSetFragment).viewModel.mLoginPlatform
                val onSignResult = DispatchAction(2)
                accountSaver.saveUserInfo(userInfo, platform, onSignResult)
            }
            5 -> {
                val authInfo = value as LoginAuthOrder
                val v2Activity = first as LoginV2Activity
                SdkUtils.logInfo(v2Activity.activityTag, "click login authInfo=$authInfo")
                v2Activity.loginWithAuthOrder(authInfo)
                // The dialog comes from a shared ObjectRef, so it is dismissed only if it was
                // assigned before this callback ran.
                val dialog = (second as Ref.ObjectRef<*>).element as DialogView?
                dialog?.dismiss()
            }
            6 -> {
                val isAgree = value as Boolean
                val v2Activity = first as LoginV2Activity
                // The loading dialog is shown before the refresh starts, and the refresh result
                // goes to a DispatchCallback built from the activity and bind bean.
                v2Activity.showLoadingDialog()
                val bindBean = second as ThirdPartyLoginInfoBean
                val viewModel = v2Activity.mThirdLoginViewModel
                val onSignResult = DispatchCallback(6, v2Activity, bindBean)
                viewModel.refreshCustomLoginInfoV2(onSignResult)
            }
            7 -> {
                val isAgree = value as Boolean?
                val baseActivity = first as LoginV2BaseActivity
                SdkUtils.logInfo(baseActivity.logTag, "sign callback $isAgree")
                val userInfo = second as UserInfo?
                if (userInfo != null) {
                    val viewModel = baseActivity.getViewModel()
                    val scope = viewModel.viewModelScope
                    // Saving runs on the background dispatcher inside viewModelScope, so the save
                    // is cancelled if the view model is cleared first.
                    scope.launch(Dispatchers.IO) {
                        saveUserInfoCoroutine(userInfo, baseActivity)
                    }
                }
            }
            8 -> {
                val flags = second as IntArray
                val dialog = value as AlertDialog
                val mainActivity = first as MainActivity
                MainActivity.onSignAgreementConfirmed(mainActivity, flags, dialog)
            }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val rows = first as LinkedList<String?>
                val builder = second as StringBuilder
                // An empty list, or any null or empty row, returns before anything is appended to
                // the builder.
                if (rows.isEmpty()) {
                    return
                }
                run {
                    var index = 0
                    val length = rows.size
                    while (index < length) {
                        val row = rows[index]
                        if (row == null || row == "") {
                            return
                        }
                        index++
                    }
                }
                // After sorting, adjacent rows are compared by their leading number before the
                // first dot and by their second space-separated token.
                rows.sortWith(DispatchComparator(5))
                var i = 0
                while (i < rows.size - 1) {
                    val firstNo = Regex("\\.").split(rows[i]!!, 0)[0].toInt()
                    val secondNo = Regex("\\.").split(rows[i + 1]!!, 0)[0].toInt()
                    val firstExpr = Regex(" ").split(rows[i]!!, 0)[1].trim { it <= ' ' }
                    val secondExpr = Regex(" ").split(rows[i + 1]!!, 0)[1].trim { it <= ' ' }
                    // Worked example: for rows "1. a x" and "3. b y", a differs from b and the gap
                    // is 2, so "2. * *" is inserted at index 1 and i becomes 2. The loop then
                    // stops because i is no longer below size minus 1. Equal tokens other than "*"
                    // end the walk early.
                    if (firstExpr != secondExpr || firstExpr == "*") {
                        // Fill the numbering gap between the two rows with placeholder rows
                        val gap = secondNo - firstNo
                        var offset = 1
                        while (offset < gap) {
                            // The placeholder goes in right after the current row, in numbering
                            // order.
                            rows.add(i + offset, "${firstNo + offset}. * *")
                            offset++
                        }
                        i += if (gap > 0) gap else 1
                    } else {
                        break
                    }
                }
                // Rows 0 through i are appended, each followed by a newline, so rows after an
                // early break are left out.
                for (row in 0..i) {
                    val text = rows[row]
                    builder.append(text).append("\n")
                }
            }
            10 -> {
                val router = second as UnifiedVpnRouter
                val callback = first as ValueCallback<Any?>
                val isAgree = value as Boolean
                // This case passes the agreement flag, callback and router straight to
                // startProxyOrFail.
                UnifiedVpnRouter.startProxyOrFail(callback, router, isAgree)
            }
            else -> {
                // Every type not listed above, including negative ones, lands here and applies the
                // VPN locations.
                val target = second as VpnOperatorImplKt
                val locations = first as List<VpnLocationBean>
                val bean = value as VpnLocationBean
                VpnOperatorImplKt.applyVpnLocations(locations, target, bean)
            }
        }
    }
}
