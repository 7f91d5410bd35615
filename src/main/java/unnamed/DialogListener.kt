/*
 * Listener of the guest Wi-Fi dialogs: the confirm (or "choose another") action, and the dialog
 * closing (with its type).
 */
package unnamed

fun interface DialogListener {
    fun onDialogClick()

    fun onDismiss(type: Int) {}
}
