/*
 * The About screen's debug password dialog, OK pressed (ClickHandler2 kind 0): the holder is the
 * dialog's view binding, deviceId the id the password is checked against. The input is trimmed and
 * upper-cased as the dialog's own OK does.
 */
package unnamed

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.bytedance.topgo.activity.AboutActivity
import com.volcengine.corplink.R
import java.util.Locale

object AboutDialogActions {
    @JvmStatic
    fun handleClick(dialog: AlertDialog, activity: AboutActivity, deviceId: String, holder: ObjectHolder2) {
        val input = holder.root.findViewById<EditText>(R.id.et_password) ?: return
        val password = input.text.toString().trim().uppercase(Locale.ENGLISH)
        AboutActivity.onDebugPasswordEntered(activity, dialog, password, deviceId)
    }
}
