/*
 * The guest accounts a verified visitor code may be authorised for (the choose dialog): one row
 * each, the chosen one marked; a tap (SwitchClickListener kind 7) chooses it.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.WifiScanResultBean
import com.volcengine.corplink.R
import unnamed.SwitchClickListener

class GuestWifiAccountAdapter(private val accounts: List<WifiScanResultBean.WifiAccount>) :
    RecyclerView.Adapter<GuestWifiAccountAdapter.GuestAccountViewHolder>() {
    /**
     * Starts on the first account, so one row is marked before any tap; with an empty list it is
     * null and no row is marked.
     */
    var chosenItem: WifiScanResultBean.WifiAccount? = accounts.firstOrNull()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GuestAccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_guest_wifi_account, parent, false))

    override fun getItemCount(): Int = accounts.size

    override fun onBindViewHolder(holder: GuestAccountViewHolder, position: Int) {
        val account = accounts[position]
        holder.account = account
        holder.name.text = account.account
        holder.mobile.text = account.mobile
        // The mark compares by reference, so chosenItem must be one of this list's own instances
        // (as it is when set from a bound holder); an equal but separate object marks nothing.
        holder.mark.visibility = if (account === chosenItem) View.VISIBLE else View.INVISIBLE
        // A new listener is set on each bind and carries this holder, whose account field always
        // names the row it now shows.
        holder.itemView.setOnClickListener(SwitchClickListener(7, holder, this))
    }

    class GuestAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Written on every bind, so a recycled holder reports the account of the row it currently
         * displays; null until first bound.
         */
        var account: WifiScanResultBean.WifiAccount? = null
        val name: TextView = view.findViewById(R.id.tv_guest_account_name)
        val mobile: TextView = view.findViewById(R.id.tv_guest_account_mobile)
        val mark: View = view.findViewById(R.id.iv_guest_account_chosen)

        companion object {
            @JvmStatic
            fun onRoomInnerClick(holder: GuestAccountViewHolder, adapter: GuestWifiAccountAdapter, view: View?) {
                // An unbound holder gives null here, which leaves no row marked.
                adapter.chosenItem = holder.account
                // The whole list is rebound because both the old and the new marked rows change,
                // and the old row's position is not kept.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
