/*
 * A grid of apps or tools (the home page's apps and toolbox, a group of the "all apps" page):
 * icon and name; a tap opens the entry's link. Collapsed, it shows the first eight entries;
 * updateShowAll(true) shows them all.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bytedance.topgo.bean.LabInfoBean
import com.volcengine.corplink.R
import unnamed.DeepLinkRouter

class HomeFeatAdapter : RecyclerView.Adapter<HomeFeatAdapter.HomeFeatViewHolder>() {
    private val items = ArrayList<LabInfoBean>()
    private var showAll = false

    fun updateShowAll(showAll: Boolean) {
        this.showAll = showAll
    }

    fun submitList(list: List<LabInfoBean>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (showAll) items.size else minOf(items.size, COLLAPSED)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeatViewHolder =
        HomeFeatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_feat, parent, false))

    override fun onBindViewHolder(holder: HomeFeatViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class HomeFeatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.iv_icon)
        private val name: TextView = view.findViewById(R.id.tv_name)
        var item: LabInfoBean? = null

        fun bind(item: LabInfoBean) {
            this.item = item
            name.text = when {
                !item.name.isNullOrEmpty() -> item.name
                !item.title.isNullOrEmpty() -> item.title
                item.link?.startsWith("corplink://feedback") == true -> name.context.getString(R.string.about_item_feedback)
                else -> ""
            }
            if (item.icon.isNullOrEmpty()) {
                icon.setImageResource(R.drawable.ic_app_default)
            } else {
                Glide.with(icon).load(item.icon).placeholder(R.drawable.ic_app_default).into(icon)
            }
            itemView.setOnClickListener { handleClick(this, it) }
        }

        companion object {
            /** A tap on an entry (also ClickHandler3 kind 10): opens the bound entry's link. */
            @JvmStatic
            fun handleClick(holder: HomeFeatViewHolder, view: View?) {
                val item = holder.item ?: return
                val link = item.link
                if (view != null && !link.isNullOrEmpty()) {
                    DeepLinkRouter.handleDeepLink(view.context, link, item.name)
                }
            }
        }
    }

    companion object {
        /** Entries shown while collapsed: two rows of four. */
        const val COLLAPSED = 8
    }
}
