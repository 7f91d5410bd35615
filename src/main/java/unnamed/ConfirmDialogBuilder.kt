/*
 * Collects what a CommonDialog shows. type is the message's text alignment (View.TEXT_ALIGNMENT_*,
 * 2 = start for long texts, 4 = centre); a colour of 0 keeps the theme's colour.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.View

class ConfirmDialogBuilder(private val context: Context) {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var type: Int = View.TEXT_ALIGNMENT_CENTER
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = false
    var positiveText: CharSequence? = null
    var negativeText: CharSequence? = null
    var positiveListener: DialogInterface.OnClickListener? = null
    var negativeListener: DialogInterface.OnClickListener? = null
    var titleColor: Int = 0
    var positiveColor: Int = 0

    fun create(): CommonDialog = CommonDialog(context, this)
}
