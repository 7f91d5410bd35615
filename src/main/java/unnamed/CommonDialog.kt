/*
 * The app's message dialog: an optional title, a message and one or two buttons. Each button runs
 * its DialogInterface.OnClickListener (with BUTTON_POSITIVE or BUTTON_NEGATIVE) and then closes the
 * dialog; a button with no text is hidden. Built by ConfirmDialogBuilder and DialogUtils.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.volcengine.corplink.R

open class CommonDialog(context: Context, builder: ConfirmDialogBuilder) : Dialog(context, R.style.AlertDialog) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null, false)
        val title = view.findViewById<TextView>(R.id.tv_dialog_title)
        val message = view.findViewById<TextView>(R.id.tv_dialog_message)
        val positive = view.findViewById<TextView>(R.id.btn_dialog_positive)
        val negative = view.findViewById<TextView>(R.id.btn_dialog_negative)
        val divider = view.findViewById<View>(R.id.v_dialog_button_divider)

        title.visibility = if (TextUtils.isEmpty(builder.title)) View.GONE else View.VISIBLE
        title.text = builder.title
        if (builder.titleColor != 0) title.setTextColor(builder.titleColor)
        message.visibility = if (TextUtils.isEmpty(builder.message)) View.GONE else View.VISIBLE
        message.text = builder.message
        // type goes straight in as a View.TEXT_ALIGNMENT_* value; for example, 4 centres the
        // message and 2 aligns it to the start.
        message.textAlignment = builder.type
        // This lets ClickableSpans inside the message answer taps.
        message.movementMethod = LinkMovementMethod.getInstance()

        bindButton(positive, builder.positiveText, builder.positiveListener, DialogInterface.BUTTON_POSITIVE)
        if (builder.positiveColor != 0) positive.setTextColor(builder.positiveColor)
        bindButton(negative, builder.negativeText, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE)
        // This must come after both bindButton calls, since they set the visibility it reads. The
        // divider shows only between two buttons, so a one-button dialog has none.
        divider.visibility = if (positive.visibility == View.VISIBLE && negative.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        setContentView(view)
        setCancelable(builder.cancelable)
        // Touch-outside closing needs both flags. For example, cancelable false with
        // canceledOnTouchOutside true gives false.
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside)
    }

    private fun bindButton(button: TextView, text: CharSequence?, listener: DialogInterface.OnClickListener?, which: Int) {
        // Null or empty text hides the button without a click handler, so its listener can never
        // run.
        if (TextUtils.isEmpty(text)) {
            button.visibility = View.GONE
            return
        }
        button.text = text
        button.setOnClickListener {
            // The listener gets this dialog and which before dismiss runs. A null listener still
            // closes the dialog.
            listener?.onClick(this, which)
            dismiss()
        }
    }
}
