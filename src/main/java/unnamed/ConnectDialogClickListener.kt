/*
 * Two buttons of HomeFragment's VPN dialogs. Built with (fragment, checked): the confirm button
 * of the switch confirmation, which turns the VPN to the other state. Built with (showDiagnose,
 * fragment): the second button of the connect-failed dialog, which opens network diagnosis when
 * offered and otherwise just closes.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import com.bytedance.topgo.activity.DiagnoseEntryActivity
import com.bytedance.topgo.fragment.HomeFragment

class ConnectDialogClickListener private constructor(
    val fragment: HomeFragment,
    val flag: Boolean,
    val kind: Int,
) : DialogInterface.OnClickListener {

    constructor(fragment: HomeFragment, checked: Boolean) : this(fragment, checked, 0)

    constructor(showDiagnose: Boolean, fragment: HomeFragment) : this(fragment, showDiagnose, 1)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        if (kind == 0) {
            fragment.handleVpnToggle(!flag)
        } else if (flag) {
            fragment.activity?.let { it.startActivity(Intent(it, DiagnoseEntryActivity::class.java)) }
        }
    }
}
