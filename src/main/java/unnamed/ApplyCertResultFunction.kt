/*
 * Bound callable for EmployeeWifiCertFragment.performApplyCertResult: it dismisses the progress
 * view and starts certificate installation only when the result is 0 and the fragment is still
 * marked as applying.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiCertFragment

import kotlin.jvm.internal.FunctionReferenceImpl

class ApplyCertResultFunction(fragment: Any?) : FunctionReferenceImpl(
    1, fragment, EmployeeWifiCertFragment::class.java,
    "performApplyCertResult", "performApplyCertResult(I)V", 0
), Function1<Int, Any?> {

    override fun invoke(result: Int) {
        val employeeWifiCertFragment = receiver as EmployeeWifiCertFragment
        employeeWifiCertFragment.mBinding.progressView.dismiss()
        if (result == 0 && employeeWifiCertFragment.applyingCert) {
            employeeWifiCertFragment.installCert()
        }
    }
}
