/*
 * The node list of the VPN settings page for proxy mode: each gateway node with its speed-test
 * state, and a check mark on the node chosen (by stable id; "auto" is the automatic choice).
 * Tapping a row chooses it; the page saves the choice when the user confirms.
 */
package com.bytedance.topgo.activity.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeTestState
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel
import com.volcengine.corplink.R

/**
 * Row changes are worked out by DIFF, while the chosen node is kept as a stable id apart from the
 * list. The choice therefore survives list updates, and an id that no node has marks no row.
 */
class ZtnaNodeAdapter : ListAdapter<ZtnaNodeUiModel, ZtnaNodeAdapter.ZtnaNodeViewHolder>(DIFF) {
    /**
     * Null means no node is chosen, so no row shows the check mark.
     */
    private var currentStableId: String? = null

    class ZtnaNodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_node_name)
        val delay: TextView = itemView.findViewById(R.id.tv_node_delay)
        val check: ImageView = itemView.findViewById(R.id.iv_node_check)
    }

    fun getCurrentStableId(): String? = currentStableId

    @SuppressLint("NotifyDataSetChanged")
    fun setCurrentStableId(stableId: String?) {
        currentStableId = stableId
        // Every row is redrawn because the row checked before is not known by its position.
        notifyDataSetChanged()
    }

    /** The node whose stable id is chosen, if the list holds it. */
    fun getCurrentNode(): ZtnaNodeUiModel? = currentList.firstOrNull { it.stableId == currentStableId }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZtnaNodeViewHolder {
        val holder = ZtnaNodeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_vpn_node, parent, false)
        )
        // The listener is set once per holder, and the position is read at tap time. A tap is
        // ignored while the position is NO_POSITION, as happens for a row being removed.
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) setCurrentStableId(getItem(position).stableId)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ZtnaNodeViewHolder, position: Int) {
        val node = getItem(position)
        val context = holder.itemView.context
        // The automatic row shows a fixed label and never shows delay text.
        holder.name.text = if (node.isAuto) context.getString(R.string.vpn_node_auto) else node.displayName
        holder.delay.text = when {
            node.isAuto -> ""
            // Only a successful test shows a delay. The other known states show their own label,
            // and any other state leaves the text blank.
            node.testState == ZtnaNodeTestState.SUCCESS -> context.getString(R.string.vpn_node_delay, node.delayMs.toInt())
            node.testState == ZtnaNodeTestState.TESTING -> context.getString(R.string.vpn_node_testing)
            node.testState == ZtnaNodeTestState.TIMEOUT -> context.getString(R.string.vpn_node_timeout)
            node.testState == ZtnaNodeTestState.FAILED -> context.getString(R.string.vpn_node_unreachable)
            else -> ""
        }
        // The check is drawn by comparing stable ids, not positions. INVISIBLE keeps the mark's
        // space so the row layout stays the same.
        holder.check.visibility = if (node.stableId == currentStableId) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ZtnaNodeUiModel>() {
            // Nodes count as the same item by stable id, so a node whose test state changes is
            // redrawn in place rather than removed and added again. Contents are compared with
            // equals, so any change of a field rebinds that row.
            override fun areItemsTheSame(oldItem: ZtnaNodeUiModel, newItem: ZtnaNodeUiModel) = oldItem.stableId == newItem.stableId
            override fun areContentsTheSame(oldItem: ZtnaNodeUiModel, newItem: ZtnaNodeUiModel) = oldItem == newItem
        }
    }
}
