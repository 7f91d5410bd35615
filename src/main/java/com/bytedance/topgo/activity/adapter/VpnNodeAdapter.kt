/*
 * The location list of the VPN settings page for split or full mode. A row shows the location's
 * name, its first node's ping result and a check mark on the location in use (setCurrentNode,
 * by name); tapping a row makes it the one in use. Cloud locations also show the export chosen
 * for them (updateVpnExport) when the node offers exports; tapping it hands that export to the
 * export listener, which opens the export picker.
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
import com.bytedance.topgo.bean.VpnLocationBean
import com.volcengine.corplink.R
import unnamed.ClickDispatcher
import unnamed.SwitchClickListener
import unnamed.ValueCallback

class VpnNodeAdapter : RecyclerView.Adapter<VpnNodeAdapter.VpnNodeViewHolder>() {
    private var nodes: List<VpnLocationBean?> = emptyList()
    private var currentNodeName: String = "Auto"
    private var exportLoading = false
    private var hasExports = false
    private var onSelectExportListener: ValueCallback<Any?>? = null

    /** The export shown on cloud locations; null when the node has none. */
    var currentExport: VpnExportInfoBean? = null
        private set

    class VpnNodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_node_name)
        val export: TextView = itemView.findViewById(R.id.tv_node_export)
        val delay: TextView = itemView.findViewById(R.id.tv_node_delay)
        val check: ImageView = itemView.findViewById(R.id.iv_node_check)

        companion object {
            /** The export of a cloud row was tapped: the listener gets the export shown. */
            @JvmStatic
            fun onInnerClick(holder: VpnNodeViewHolder, adapter: VpnNodeAdapter, v: View?) {
                val export = adapter.currentExport ?: return
                if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
                adapter.onSelectExportListener?.onResult(export)
            }

            /** A row was tapped: its location becomes the one in use. */
            @JvmStatic
            @SuppressLint("NotifyDataSetChanged")
            fun onNodeClicked(adapter: VpnNodeAdapter, view: View?) {
                val holder = view?.tag as? VpnNodeViewHolder ?: return
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val bean = adapter.nodes[position]
                adapter.currentNodeName = if (bean == null) "Auto" else bean.name ?: return
                adapter.notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<VpnLocationBean?>?) {
        nodes = list ?: emptyList()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCurrentNode(name: String?) {
        currentNodeName = name ?: "Auto"
        notifyDataSetChanged()
    }

    /** The name of the location in use (picked on this page or set by setCurrentNode). */
    fun getCurrentNode(): String = currentNodeName

    @SuppressLint("NotifyDataSetChanged")
    fun updateVpnExport(export: VpnExportInfoBean?, loading: Boolean, hasExports: Boolean = this.hasExports) {
        currentExport = export
        exportLoading = loading
        this.hasExports = hasExports
        notifyDataSetChanged()
    }

    fun setOnSelectExportListener(listener: ValueCallback<Any?>?) {
        onSelectExportListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VpnNodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vpn_node, parent, false)
        val holder = VpnNodeViewHolder(view)
        view.tag = holder
        view.setOnClickListener(ClickDispatcher(this, 7))
        holder.export.setOnClickListener(SwitchClickListener(-1, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: VpnNodeViewHolder, position: Int) {
        val bean = nodes[position]
        val context = holder.itemView.context
        val auto = bean == null || bean.isAuto()
        holder.name.text = if (auto) context.getString(R.string.vpn_node_auto) else bean?.name
        val dot = bean?.vpnDotBeans?.firstOrNull()
        holder.delay.text = when {
            auto || dot == null || !dot.hastest -> ""
            dot.testOk -> context.getString(R.string.vpn_node_delay, dot.delay.toInt())
            else -> context.getString(R.string.vpn_node_unreachable)
        }
        val selected = bean?.name == currentNodeName || (auto && "Auto".equals(currentNodeName, true))
        holder.check.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        val export = currentExport
        if (bean != null && bean.isCloudNode && hasExports && export != null) {
            holder.export.visibility = View.VISIBLE
            holder.export.text = if (exportLoading) "…" else context.getString(R.string.vpn_export_label, export.name)
        } else {
            holder.export.visibility = View.GONE
        }
    }

    override fun getItemCount() = nodes.size
}
