/*
 * When a credential is chosen, starts authentication with an error action that dismisses the
 * shared dialog, then dismisses that dialog at once; a null selection throws.
 */
package unnamed

import com.bytedance.fido_sdk.api.IAuthApi
import kotlin.jvm.internal.Ref

class CredentialSelectionCallback(val handler: CredentialHandler, val dialogRef: Ref.ObjectRef<DialogView?>) : ValueCallback<IAuthApi.CredentialSelectionItem?> {
    override fun onResult(selectionItem: IAuthApi.CredentialSelectionItem?) {
        val item = selectionItem!!
        handler.authenticate(DismissDialogOnErrorAction(dialogRef), item)
        dialogRef.element?.dismiss()
    }
}
