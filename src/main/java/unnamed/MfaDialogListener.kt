/*
 * The "no code" dialog of the second-factor page: kind 0 opens the initial-password page, kind 1
 * the page for a code from the administrator.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import com.bytedance.topgo.fragment.LoginMfaFragment
import com.volcengine.corplink.R

class MfaDialogListener(private val fragment: LoginMfaFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        val args = Bundle()
        args.putStringArrayList("auth", fragment.mLoginTypes)
        args.putBoolean("forget_password", fragment.forgetPassword)
        if (kind == 0) {
            fragment.mNavController?.navigate(R.id.action_mfaFragment_to_loginInitPwdFragment, args)
        } else {
            fragment.mNavController?.navigate(R.id.action_mfaFragment_to_adminOtpFragment, args)
        }
    }
}
