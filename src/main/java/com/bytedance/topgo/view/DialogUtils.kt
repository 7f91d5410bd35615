/*
 * Opens the app's message dialogs (CommonDialog) from any screen. A dialog is shown only for a
 * live activity; for a null context or a finishing activity nothing is shown and null comes back.
 * type is the message's text alignment (2 start, 4 centre). Button listeners get the dialog and
 * BUTTON_POSITIVE / BUTTON_NEGATIVE; the dialog closes after a button's listener has run.
 */
package com.bytedance.topgo.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.volcengine.corplink.R
import unnamed.CommonDialog
import unnamed.ClickableMovement
import unnamed.ConfirmDialogBuilder
import unnamed.ValueCallback

object DialogUtils {

    @JvmStatic
    fun showDialog(
        context: Context?,
        message: CharSequence?,
        type: Int,
        title: CharSequence?,
        positiveText: CharSequence?,
        negativeText: CharSequence?,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean,
        titleColor: Int,
        positiveColor: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?,
    ): CommonDialog? {
        if (context == null || (context is Activity && (context.isFinishing || context.isDestroyed))) {
            return null
        }
        val builder = ConfirmDialogBuilder(context)
        builder.message = message
        builder.type = type
        builder.title = title
        builder.positiveText = positiveText
        builder.negativeText = negativeText
        builder.cancelable = cancelable
        builder.canceledOnTouchOutside = canceledOnTouchOutside
        builder.titleColor = titleColor
        builder.positiveColor = positiveColor
        builder.positiveListener = positiveListener
        builder.negativeListener = negativeListener
        val dialog = builder.create()
        dialog.show()
        return dialog
    }

    @JvmStatic
    fun showDialog(
        context: Context?,
        message: CharSequence?,
        type: Int,
        title: CharSequence?,
        positiveText: CharSequence?,
        negativeText: CharSequence?,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?,
    ): CommonDialog? = showDialog(
        context, message, type, title, positiveText, negativeText, cancelable, canceledOnTouchOutside,
        0, 0, positiveListener, negativeListener,
    )

    /** A message with one OK button; [onConfirm] gets the dialog when it is pressed. */
    @JvmStatic
    fun showDialog(
        context: Context?,
        message: CharSequence?,
        title: CharSequence?,
        onConfirm: ((DialogInterface?) -> Unit)?,
    ): CommonDialog? = showDialog(
        context, message, View.TEXT_ALIGNMENT_CENTER, title, context?.getString(R.string.alert_btn), null,
        true, false, onConfirm?.let { callback -> DialogInterface.OnClickListener { dialog, _ -> callback(dialog) } }, null,
    )

    /** Confirm and cancel buttons with the given texts; [listener] runs on confirm. */
    @JvmStatic
    fun showConfirmDialog(
        context: Context?,
        message: CharSequence?,
        title: CharSequence?,
        positiveText: CharSequence?,
        negativeText: CharSequence?,
        listener: DialogInterface.OnClickListener?,
    ): CommonDialog? = showDialog(
        context, message, View.TEXT_ALIGNMENT_CENTER, title, positiveText, negativeText, true, false, listener, null,
    )

    /** Confirm and the default cancel button; [listener] runs on confirm. */
    @JvmStatic
    fun showConfirmDialog(
        context: Context?,
        message: CharSequence?,
        title: CharSequence?,
        positiveText: CharSequence?,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?,
    ): CommonDialog? = showDialog(
        context, message, View.TEXT_ALIGNMENT_CENTER, title, positiveText, context?.getString(R.string.dialog_cancel),
        cancelable, false, listener, null,
    )

    @JvmStatic
    fun showSingleButtonDialog(
        context: Context?,
        message: CharSequence?,
        title: CharSequence?,
        buttonText: CharSequence?,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?,
    ): CommonDialog? = showDialog(
        context, message, View.TEXT_ALIGNMENT_CENTER, title, buttonText, null, cancelable, false, listener, null,
    )

    /**
     * The agreement dialog: [title] may hold the agreements' links (HTML), followed by [message].
     * Agreeing hands the dialog to [onAgree], which closes it when it is done; disagreeing runs
     * [onDisagree] and closes it.
     */
    @JvmStatic
    fun showAgreementDialog(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveText: CharSequence?,
        negativeText: CharSequence?,
        onAgree: ValueCallback<AlertDialog>?,
        onDisagree: DialogInterface.OnClickListener?,
    ): AlertDialog? {
        if (context == null || (context is Activity && (context.isFinishing || context.isDestroyed))) {
            return null
        }
        val dialog = AlertDialog.Builder(context)
            .setMessage(Html.fromHtml("${title ?: ""}<br/><br/>${message ?: ""}"))
            .setPositiveButton(positiveText, null)
            .setNegativeButton(negativeText) { d, which -> onDisagree?.onClick(d, which); d.dismiss() }
            .setCancelable(false)
            .create()
        dialog.show()
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = ClickableMovement.getInstance()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onAgree?.onResult(dialog) ?: dialog.dismiss() }
        return dialog
    }
}
