/*
 * A list of sign-in methods (LoginAuthOrder): one row each with its name (its alias when it has
 * none); a tapped row goes to listener (SwitchClickListener kind 17 -> LoginAuthViewHolder.innerClick).
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.LoginAuthOrder
import com.volcengine.corplink.R
import unnamed.SwitchClickListener

/**
 * The list is fixed at construction; the adapter has no way to replace it.
 */
class LoginAuthAdapter(private val orders: List<LoginAuthOrder>) : RecyclerView.Adapter<LoginAuthAdapter.LoginAuthViewHolder>() {
    /**
     * Null leaves taps without effect.
     */
    var listener: ((LoginAuthOrder) -> Unit)? = null

    class LoginAuthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_auth_name)
        /**
         * Set on every bind, so a recycled holder always reports the method it shows.
         */
        var authOrder: LoginAuthOrder? = null

        companion object {
            @JvmStatic
            fun innerClick(holder: LoginAuthViewHolder, adapter: LoginAuthAdapter, v: View?) {
                // Does nothing when the holder is unbound or no listener is set.
                holder.authOrder?.let { adapter.listener?.invoke(it) }
            }
        }
    }

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginAuthViewHolder {
        val holder = LoginAuthViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_login_auth_order, parent, false))
        // Attached once per holder at creation; the tap is routed with both the holder and this
        // adapter.
        holder.itemView.setOnClickListener(SwitchClickListener(17, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: LoginAuthViewHolder, position: Int) {
        val order = orders[position]
        holder.authOrder = order
        // The alias is used only when the name is empty: a name of "" with alias "x" shows "x".
        holder.nameView.text = order.name.ifEmpty { order.alias }
    }
}
