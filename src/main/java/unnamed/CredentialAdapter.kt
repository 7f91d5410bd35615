/*
 * The passkey sign-in's list of the credentials the authenticator offers (LoginV2Activity's
 * choice sheet): one row per credential with its display name; a tapped row goes to listener
 * (CredentialViewHolder's click, SwitchClickListener kind 23).
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.fido_sdk.api.IAuthApi
import com.volcengine.corplink.R

class CredentialAdapter(private val items: List<IAuthApi.CredentialSelectionItem>) :
    RecyclerView.Adapter<CredentialViewHolder>() {

    fun interface Listener {
        fun onCredentialSelected(item: IAuthApi.CredentialSelectionItem)
    }

    var listener: Listener? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CredentialViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_passkey_credential, parent, false) as ConstraintLayout
        return CredentialViewHolder(this, ViewBindingHolder(root))
    }

    override fun onBindViewHolder(holder: CredentialViewHolder, position: Int) {
        val item = items[position]
        holder.selectedItem = item
        (holder.binding.value as ConstraintLayout).findViewById<TextView>(R.id.tv_credential_name).text = item.displayName
    }
}
