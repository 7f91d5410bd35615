/*
 * Error handler that dismisses the dialog the shared reference currently holds.
 */
package unnamed

import kotlin.jvm.internal.Ref

class DismissDialogOnErrorAction(val dialogRef: Ref.ObjectRef<DialogView?>) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        dialogRef.element?.dismiss()
    }
}
