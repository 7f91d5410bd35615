/*
 * The About rows: each row's text with a dot when it is highlighted (an update is on offer); a tap
 * hands the row to the listener set with setOnItemClickListener.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.AboutItemBean
import com.volcengine.corplink.R

/**
 * Holds its own copy of the rows, replaced whole by submitList, and binds each row into a holder
 * that remembers it. Each holder's click listener is set once, when the holder is created, and
 * reads the holder's current item at tap time, so a recycled holder reports the row it now shows.
 */
class AboutAdapter : RecyclerView.Adapter<AboutAdapter.AboutViewHolder>() {
    private val items = ArrayList<AboutItemBean>()
    private var listener: ((AboutItemBean?) -> Unit)? = null

    fun setOnItemClickListener(listener: (AboutItemBean?) -> Unit) {
        this.listener = listener
    }

    fun submitList(list: List<AboutItemBean>) {
        // Copies the given rows, so later changes to the caller's list do not show until the list
        // is submitted again; every row is redrawn.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutViewHolder {
        val holder = AboutViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_about, parent, false))
        holder.itemView.setOnClickListener { AboutViewHolder.clickCallback(holder, this, it) }
        return holder
    }

    override fun onBindViewHolder(holder: AboutViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class AboutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val content: TextView = view.findViewById(R.id.tv_content)
        private val dot: ImageView = view.findViewById(R.id.iv_dot)
        /**
         * The row last bound. It is null only before the first bind, and that null is what the
         * listener then gets.
         */
        var item: AboutItemBean? = null

        fun bind(aboutItem: AboutItemBean) {
            item = aboutItem
            content.text = aboutItem.content
            dot.visibility = if (aboutItem.highLight) View.VISIBLE else View.GONE
        }

        companion object {
            @JvmStatic
            fun clickCallback(holder: AboutViewHolder, adapter: AboutAdapter, v: View?) {
                // Does nothing while no listener is set.
                adapter.listener?.invoke(holder.item)
            }
        }
    }
}
