/*
 * Runs one of thirty actions on target each time invoke is called, picked by kind. Most kinds
 * build an ActivityViewModelFactory, either from target itself or from the AppCompatActivity
 * hosting a fragment target. The rest check the running process, call onTrustDeviceError, reduce a
 * url to its origin, queue a device key store task, hide a loading dialog, or always throw. Each
 * branch casts target to the type its kind expects, so a mismatched pair throws
 * ClassCastException.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.topgo.activity.BYODApplyQuotaActivity
import com.bytedance.topgo.activity.BYODApplyQuotaRecordsActivity
import com.bytedance.topgo.activity.DeviceRegisterActivity
import com.bytedance.topgo.activity.DeviceRegisterLocalHtmlActivity
import com.bytedance.topgo.base.dpop.DpopKeyError
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.fragment.AccountPasswordChangeFragment
import com.bytedance.topgo.fragment.HomeAppSearchFragment
import com.bytedance.topgo.fragment.LoginPassword4RadiusFragment
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.bytedance.topgo.fragment.LoginRadiusChallengeFragment
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2BaseFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianPwdFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaOTPFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaOTPFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasswordFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ScanPCFragment
import com.bytedance.topgo.passkey.fragment.PasskeyListFragment

import java.io.File
import java.io.FileInputStream

import okhttp3.HttpUrl

/**
 * Because kind is fixed at construction, each instance always runs the same branch, and it holds
 * target for its whole lifetime.
 */
class RepairAction(private val target: Any, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        // Kinds 3, 7 and 22 return this Unit, since they do their work only for its side effects.
        val unit = Unit
        return when (kind) {
            0 -> {
                // Fragment kinds need the fragment attached to an AppCompatActivity; a null or
                // different host makes the cast throw.
                ActivityViewModelFactory((target as AccountPasswordChangeFragment).activity as AppCompatActivity)
            }

            1 -> {
                // Activity kinds 1, 2 and 5 pass target straight in because it already is the
                // activity.
                ActivityViewModelFactory(target as BYODApplyQuotaActivity)
            }

            2 -> {
                ActivityViewModelFactory(target as BYODApplyQuotaRecordsActivity)
            }

            3 -> {
                // Kind 3 requires running in the app's own process. On Android P and later the
                // name comes from Application.getProcessName, and on earlier versions from
                // /proc/self/cmdline.
                val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Application.getProcessName()
                } else {
                    val file = File("/proc/self/cmdline")
                    FileInputStream(file)
                        .use {
                            // Up to 256 bytes are read and cut at the first NUL, because cmdline
                            // separates its arguments with NUL. A read of zero or -1 bytes gives
                            // an empty name, which then fails the check below.
                            val buffer = ByteArray(256)
                            val read = it.read(buffer)
                            if (read <= 0) {
                                ""
                            } else {
                                String(
                                    buffer,
                                    0,
                                    read,
                                    Charsets.UTF_8
                                ).substringBefore('\u0000')
                            }
                        }
                }
                // A secondary process such as com.app:remote differs from package com.app and
                // throws DpopKeyException WRONG_PROCESS, while a match returns Unit.
                if (processName == (target as Context).packageName) {
                    unit
                } else {
                    throw DpopKeyException(DpopKeyError.WRONG_PROCESS)
                }
            }

            4 -> {
                // This returns whatever onTrustDeviceError returns, not Unit.
                DeviceRegisterActivity.onTrustDeviceError(target as DeviceRegisterActivity)
            }

            5 -> {
                ActivityViewModelFactory(target as DeviceRegisterLocalHtmlActivity)
            }

            6 -> {
                val origin = (target as HttpUrl).newBuilder().encodedPath("/").query(null).fragment(null).build().toString()
                setOf(origin)
            }

            7 -> {
                // Kind 7 expects a DpopIndexedKey target and hands the key store a KeyStoreTask
                // carrying the device id and a deviceKeyId reference on KeyFormatter.INSTANCE.
                // Unit is returned once execute returns, without any result from the task.
                val keyStore = DpopRegistration.getKeyStore()
                val deviceId = DpopRegistration.deviceId
                val keyIdRef = KeyFormatter.INSTANCE::deviceKeyId
                keyStore.execute(KeyStoreTask(keyStore, deviceId, target as DpopIndexedKey, keyIdRef))
                unit
            }

            8 -> {
                // Kind 8 never returns normally.
                throw UnsupportedOperationException("sqlite FrameworkSQLiteOpenHelper lambda")
            }

            9 -> {
                ActivityViewModelFactory((target as HomeAppSearchFragment).activity as AppCompatActivity)
            }

            10 -> {
                ActivityViewModelFactory((target as LoginPassword4RadiusFragment).activity as AppCompatActivity)
            }

            11 -> {
                ActivityViewModelFactory((target as LoginPasswordSetFragment).activity as AppCompatActivity)
            }

            12 -> {
                ActivityViewModelFactory((target as LoginRadiusChallengeFragment).activity as AppCompatActivity)
            }

            13 -> {
                ActivityViewModelFactory((target as LoginV2BaseFragment).activity as AppCompatActivity)
            }

            14 -> {
                ActivityViewModelFactory((target as LoginV2FeilianEmailFragment).activity as AppCompatActivity)
            }

            15 -> {
                ActivityViewModelFactory((target as LoginV2FeilianFragment).activity as AppCompatActivity)
            }

            16 -> {
                ActivityViewModelFactory((target as LoginV2FeilianMobileFragment).activity as AppCompatActivity)
            }

            17 -> {
                ActivityViewModelFactory((target as LoginV2FeilianPwdFragment).activity as AppCompatActivity)
            }

            18 -> {
                ActivityViewModelFactory((target as LoginV2ForgetPwdMfaEmailFragment).activity as AppCompatActivity)
            }

            19 -> {
                ActivityViewModelFactory((target as LoginV2ForgetPwdMfaMobileFragment).activity as AppCompatActivity)
            }

            20 -> {
                ActivityViewModelFactory((target as LoginV2ForgetPwdMfaOTPFragment).activity as AppCompatActivity)
            }

            21 -> {
                ActivityViewModelFactory((target as LoginV2LdapFragment).activity as AppCompatActivity)
            }

            22 -> {
                (target as LoginV2MfaActivity).hideLoadingDialog()
                unit
            }

            23 -> {
                ActivityViewModelFactory((target as LoginV2MfaEmailFragment).activity as AppCompatActivity)
            }

            24 -> {
                ActivityViewModelFactory((target as LoginV2MfaMobileFragment).activity as AppCompatActivity)
            }

            25 -> {
                ActivityViewModelFactory((target as LoginV2MfaOTPFragment).activity as AppCompatActivity)
            }

            26 -> {
                ActivityViewModelFactory((target as LoginV2MfaPasswordFragment).activity as AppCompatActivity)
            }

            27 -> {
                ActivityViewModelFactory((target as LoginV2RadiusFragment).activity as AppCompatActivity)
            }

            28 -> {
                ActivityViewModelFactory((target as LoginV2ScanPCFragment).activity as AppCompatActivity)
            }

            else -> {
                // Every kind not matched above, including negative values and values above 28, is
                // treated as a PasskeyListFragment target.
                ActivityViewModelFactory((target as PasskeyListFragment).activity as AppCompatActivity)
            }
        }
    }
}
