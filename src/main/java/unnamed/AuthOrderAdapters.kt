/*
 * Two lists of sign-in methods (LoginAuthOrder), one row each with its name (its alias when it has
 * none): AuthOrderAdapter hands a tapped row to listener.onOrderSelected (SwitchClickListener kind
 * 19), AuthOrderItemAdapter to listener.accept (kind 20).
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.LoginAuthOrder
import com.volcengine.corplink.R

class AuthOrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.tv_auth_name)
    var authOrder: LoginAuthOrder? = null
}

typealias AuthOrderItemViewHolder = AuthOrderViewHolder

/** One row per method; a tap goes to SwitchClickListener [kind] with the holder and the adapter. */
abstract class AuthOrderListAdapter(private val orders: List<LoginAuthOrder>, private val kind: Int) :
    RecyclerView.Adapter<AuthOrderViewHolder>() {
    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthOrderViewHolder {
        val holder = AuthOrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_login_auth_order, parent, false))
        holder.itemView.setOnClickListener(SwitchClickListener(kind, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: AuthOrderViewHolder, position: Int) {
        holder.authOrder = orders[position]
        holder.nameView.text = orders[position].name.ifEmpty { orders[position].alias }
    }
}

class AuthOrderAdapter(orders: List<LoginAuthOrder>) : AuthOrderListAdapter(orders, 19) {
    fun interface Listener {
        fun onOrderSelected(order: LoginAuthOrder)
    }

    var listener: Listener? = null
}

class AuthOrderItemAdapter(orders: List<LoginAuthOrder>) : AuthOrderListAdapter(orders, 20) {
    fun interface Listener {
        fun accept(order: LoginAuthOrder)
    }

    var listener: Listener? = null
}
