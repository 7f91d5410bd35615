/*
 * Closes the progress dialog held in the shared reference when an error arrives. If the reference
 * is still null, nothing happens.
 */
package unnamed

import kotlin.jvm.internal.Ref

/**
 * 出错时关闭进度 Dialog（dismiss）。
 */
class DismissDialogOnError(
    private val dialogRef: Ref.ObjectRef<DialogView?>
) : Function1<Throwable, Unit> {

    @Override
    override fun invoke(throwable: Throwable) {
        dialogRef.element?.dismiss()
    }
}
