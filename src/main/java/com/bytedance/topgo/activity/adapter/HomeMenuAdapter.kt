/*
 * The drawer's menu rows (MainActivity.updateMenu): icon, name, and a dot when the row has
 * something new (an update, a password to set). A tap hands the row's type to the listener.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.HomeMenuItem
import com.volcengine.corplink.R

class HomeMenuAdapter : RecyclerView.Adapter<HomeMenuAdapter.HomeMenViewHolder>() {

    /**
     * A fun interface, so callers can pass a lambda that receives the tapped row's type.
     */
    fun interface OnItemClickedListener {
        fun onClicked(type: Int)
    }

    private val items = ArrayList<HomeMenuItem>()
    /**
     * Null until setOnItemClickedListener is called; taps before that are ignored.
     */
    private var listener: OnItemClickedListener? = null

    fun setOnItemClickedListener(listener: OnItemClickedListener) {
        this.listener = listener
    }

    /**
     * Copies the entries and redraws every row.
     */
    fun submitList(list: List<HomeMenuItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeMenViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false)
        // The click listener is attached once per holder and reads holder.item at tap time, so it
        // follows rebinding.
        return HomeMenViewHolder(view).also { holder ->
            view.setOnClickListener { HomeMenViewHolder.itemClick(holder, this, it) }
        }
    }

    override fun onBindViewHolder(holder: HomeMenViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class HomeMenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.iv_icon)
        private val name: TextView = view.findViewById(R.id.tv_name)
        private val dot: ImageView = view.findViewById(R.id.iv_dot)
        var item: HomeMenuItem? = null

        fun bind(menuItem: HomeMenuItem) {
            item = menuItem
            icon.setImageResource(menuItem.icon)
            name.text = menuItem.name
            // GONE rather than INVISIBLE, so a row with nothing new leaves no space for the dot.
            dot.visibility = if (menuItem.highlight) View.VISIBLE else View.GONE
        }

        companion object {
            @JvmStatic
            fun itemClick(holder: HomeMenViewHolder, adapter: HomeMenuAdapter, v: View?) {
                // A holder not yet bound, or a row with a null type, sends nothing.
                val type = holder.item?.type ?: return
                adapter.listener?.onClicked(type)
            }
        }
    }
}
