/*
 * Dismisses the DialogView held in a shared Ref whenever the view is clicked, reading the ref at
 * click time; every mode does the same, and an empty ref does nothing.
 */
package unnamed

import android.view.View
import kotlin.jvm.internal.Ref

class DialogDismissListener(private val ref: Ref.ObjectRef<*>, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> (ref.element as DialogView?)?.dismiss()
            1 -> (ref.element as DialogView?)?.dismiss()
            else -> (ref.element as DialogView?)?.dismiss()
        }
    }
}
