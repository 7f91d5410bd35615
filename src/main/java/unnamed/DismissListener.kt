/** "Disagree" in the agreement dialog of the sign-in pages (kind 1): the dialog closes, nothing is ticked. */
package unnamed

import android.content.DialogInterface

class DismissListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
