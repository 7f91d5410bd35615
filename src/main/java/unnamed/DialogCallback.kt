/** A dialog button that only closes its dialog (kind names the dialog: 14 the wrong one-time password). */
package unnamed

import android.content.DialogInterface

class DialogCallback(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
