/*
 * The rows of the Wi-Fi network picker: one per employee SSID, the current one marked. A tapped
 * row's SSID goes to the listener set with setOnItemClickListener.
 */
package com.bytedance.topgo.activity.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.WifiSettingBean
import com.volcengine.corplink.R
import unnamed.ValueCallback

class WifiSsidBottomSheetAdapter(private val ssids: List<WifiSettingBean.EmployeeSetting.SSID>) :
    RecyclerView.Adapter<WifiSsidBottomSheetAdapter.SsidHolder>() {
    private var currentSsid: String? = null
    private var listener: ValueCallback<in WifiSettingBean.EmployeeSetting.SSID>? = null

    /**
     * Every row is redrawn because the rows marked before and after the change are not tracked
     * separately.
     */
    fun updateCurrentSsid(ssid: String?) {
        currentSsid = ssid
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ValueCallback<in WifiSettingBean.EmployeeSetting.SSID>?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SsidHolder =
        SsidHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_ssid, parent, false))

    override fun getItemCount(): Int = ssids.size

    /**
     * A row is marked only when its name is non-null and equals currentSsid exactly. For example,
     * "Office" marks a row named "Office" but not one named "office", and two rows with the same
     * name are both marked.
     */
    override fun onBindViewHolder(holder: SsidHolder, position: Int) {
        val ssid = ssids[position]
        val current = ssid.name != null && ssid.name == currentSsid
        holder.name.text = ssid.name
        holder.name.setTypeface(null, if (current) Typeface.BOLD else Typeface.NORMAL)
        // INVISIBLE rather than GONE keeps the mark's space, so the names line up whether or not a
        // row is marked.
        holder.mark.visibility = if (current) View.VISIBLE else View.INVISIBLE
        // The listener is read at tap time, so one set after binding still gets the tap. With no
        // listener set, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onResult(ssid) }
    }

    class SsidHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_wifi_ssid_name)
        val mark: View = view.findViewById(R.id.iv_wifi_ssid_current)
    }
}
