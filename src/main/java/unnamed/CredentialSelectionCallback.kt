/*
 * When a credential is chosen, resumes the waiting choice with it (a cancellation dismisses the
 * shared dialog), then dismisses that dialog at once; a null selection throws.
 */
package unnamed

import com.bytedance.fido_sdk.api.IAuthApi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class CredentialSelectionCallback(val handler: CancellableContinuation<IAuthApi.CredentialSelectionItem>, val dialogRef: Ref.ObjectRef<DialogView?>) : ValueCallback<IAuthApi.CredentialSelectionItem?> {
    override fun onResult(selectionItem: IAuthApi.CredentialSelectionItem?) {
        val item = selectionItem!!
        handler.resume(item, DismissDialogOnErrorAction(dialogRef))
        dialogRef.element?.dismiss()
    }
}
