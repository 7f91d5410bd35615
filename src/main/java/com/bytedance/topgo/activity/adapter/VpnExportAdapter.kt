/*
 * The export picker of the VPN settings page: the exports a cloud node offers, with a check mark
 * on currentExport (the one chosen so far); tapping a row makes it currentExport. The sheet's
 * confirm button (ClickHandler 2) hands currentExport to the page.
 */
package com.bytedance.topgo.activity.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.volcengine.corplink.R
import unnamed.SwitchClickListener

class VpnExportAdapter(
    private val exports: List<VpnExportInfoBean>,
    var currentExport: VpnExportInfoBean?,
) : RecyclerView.Adapter<VpnExportAdapter.VpnExportViewHolder>() {

    class VpnExportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_export_name)
        val check: ImageView = itemView.findViewById(R.id.iv_export_check)

        companion object {
            @JvmStatic
            @SuppressLint("NotifyDataSetChanged")
            fun exportClick(holder: VpnExportViewHolder, adapter: VpnExportAdapter, v: View?) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                adapter.currentExport = adapter.exports[position]
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VpnExportViewHolder {
        val holder = VpnExportViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_vpn_export, parent, false)
        )
        holder.itemView.setOnClickListener(SwitchClickListener(28, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: VpnExportViewHolder, position: Int) {
        val export = exports[position]
        holder.name.text = export.name
        holder.check.visibility = if (export.id != null && export.id == currentExport?.id) View.VISIBLE else View.INVISIBLE
    }

    override fun getItemCount() = exports.size
}
