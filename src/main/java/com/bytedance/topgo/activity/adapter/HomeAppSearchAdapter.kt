/*
 * The app search's lists (results, and the recently opened apps): icon and name. A tap opens the
 * app and puts it first in the recently opened list that the search page shows (AppConfig, under
 * the hashed "app_list_search_cache" key; the last ten).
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
import com.google.gson.reflect.TypeToken
import com.volcengine.corplink.R
import java.util.Locale
import unnamed.AppConfig
import unnamed.DeepLinkRouter
import unnamed.HashUtils

/**
 * The results list and the recently opened list both use this adapter.
 */
class HomeAppSearchAdapter : RecyclerView.Adapter<HomeAppSearchAdapter.HomeAppSearchViewHolder>() {
    private val items = ArrayList<LabInfoBean>()

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * show only after another submitList.
     */
    fun submitList(list: List<LabInfoBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAppSearchViewHolder {
        val holder = HomeAppSearchViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_app_search, parent, false)
        )
        // Set once per holder; the handler reads holder.item at tap time, so it follows whatever
        // row the holder shows after rebinding.
        holder.itemView.setOnClickListener { HomeAppSearchViewHolder.appListClick(this, holder, it) }
        return holder
    }

    override fun onBindViewHolder(holder: HomeAppSearchViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class HomeAppSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.iv_icon)
        private val name: TextView = view.findViewById(R.id.tv_name)
        /**
         * Null until bound; a tap on an unbound holder does nothing.
         */
        var item: LabInfoBean? = null

        fun bind(app: LabInfoBean) {
            item = app
            // Falls back to title only when name is null; an empty name shows as empty.
            name.text = app.name ?: app.title
            if (app.icon.isNullOrEmpty()) {
                icon.setImageResource(R.drawable.ic_app_default)
            } else {
                Glide.with(icon).load(app.icon).placeholder(R.drawable.ic_app_default).into(icon)
            }
        }

        companion object {
            @JvmStatic
            fun appListClick(adapter: HomeAppSearchAdapter, holder: HomeAppSearchViewHolder, v: View?) {
                // The app is remembered before it is opened, and is remembered even when it has no
                // link to open.
                val app = holder.item ?: return
                remember(app)
                val link = app.link
                if (v != null && !link.isNullOrEmpty()) {
                    DeepLinkRouter.handleDeepLink(v.context, link, app.name)
                }
            }

            private fun remember(app: LabInfoBean) {
                // The key is the lowercase MD5 of the fixed name, so the search page must derive
                // the same key to read this list back.
                val key = HashUtils.getStringMd5("app_list_search_cache").lowercase(Locale.ROOT)
                val type = object : TypeToken<ArrayList<LabInfoBean>>() {}.type
                // A missing stored list starts a new empty one.
                val history = AppConfig.getObject<ArrayList<LabInfoBean>>(key, type) ?: ArrayList()
                // Any entry equal to the app (by LabInfoBean.equals) is dropped before it is put
                // first, so reopening moves it to the front.
                history.remove(app)
                history.add(0, app)
                // Trims from the end: ten stored entries plus the new one make eleven, and the
                // oldest is removed.
                while (history.size > 10) {
                    history.removeAt(history.size - 1)
                }
                // The whole trimmed list is written back under the same key.
                AppConfig.putObject(history, key)
            }
        }
    }
}
