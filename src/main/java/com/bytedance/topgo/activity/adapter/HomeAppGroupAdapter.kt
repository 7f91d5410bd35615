/*
 * Shows the home screen's app groups in a RecyclerView. submitList replaces the whole list, and
 * each AppGroupBean becomes either a search header row or a group card, depending on isHeader.
 * Child views are checked by hand when a holder is created, and a missing view throws with its
 * resource name. A click on the header is forwarded to the registered OnSearchClickListener. Each
 * group card fills a nested four-column grid through a HomeFeatAdapter and toggles between
 * collapsed and expanded by flipping the bean's showAll.
 */
package com.bytedance.topgo.activity.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.AppGroupBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.widget.NoScrollGirdLayoutManger
import com.volcengine.corplink.R
import unnamed.DeepLinkRouter
import unnamed.ItemAppGroupBinding
import unnamed.ItemSearchTitleBinding
import unnamed.LayoutInflaterUtil
import unnamed.OnSearchClickListener

class HomeAppGroupAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * These view type values are returned by getItemViewType and compared in onCreateViewHolder.
     */
    private val TYPE_HEADER = 1
    private val TYPE_CONTENT = 2
    /**
     * Owned by the adapter and changed only through submitList.
     */
    private val mList = ArrayList<AppGroupBean>()
    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemViewType(position: Int): Int {
        val bean = mList[position]
        return if (bean.isHeader) {
            TYPE_HEADER
        } else TYPE_CONTENT
    }

    /**
     * Header holders take no data, so only group holders are bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        if (holder is HomeAppGroupViewHolder) {
            val viewHolder = holder
            viewHolder.bind(bean)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        if (type == TYPE_HEADER) {
            val view = LayoutInflaterUtil.inflate(parent, R.layout.item_search_title, parent, false)
            // The header layout must contain tv_search. Its absence is reported as a
            // NullPointerException naming that resource.
            if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_search) == null) {
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.tv_search)
                )
            }
            return HomeAppGroupSearchViewHolder(ItemSearchTitleBinding(view as FrameLayout))
        }
        val view = LayoutInflaterUtil.inflate(parent, R.layout.item_app_group, parent, false)
        // Tracks which required child view is checked, for the error message
        var missingId = R.id.rv_list
        // Views are checked in the order rv_list, tv_group_title, tv_show_all_apps, and the first
        // one missing is the one named in the exception.
        val rvList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_list)
        if (rvList != null) {
            missingId = R.id.tv_group_title
            val tvGroupTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_group_title)
            if (tvGroupTitle != null) {
                missingId = R.id.tv_show_all_apps
                val tvShowAllApps = ViewBindings.findChildViewById<TextView>(view, R.id.tv_show_all_apps)
                if (tvShowAllApps != null) {
                    return HomeAppGroupViewHolder(
                        ItemAppGroupBinding(view as ConstraintLayout, rvList, tvGroupTitle, tvShowAllApps)
                    )
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * When no listener is set, a header click does nothing.
     */
    private var mSearchClickListener: OnSearchClickListener? = null
    fun setOnSearchClickListener(listener: OnSearchClickListener) {
        mSearchClickListener = listener
    }

    /**
     * The list is copied rather than kept, so later changes to the caller's list do not reach the
     * adapter until submitList is called again. Every row is redrawn.
     */
    fun submitList(list: List<AppGroupBean>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    inner class HomeAppGroupSearchViewHolder(private val binding: ItemSearchTitleBinding) :
        ViewHolder(binding.root) {
        /**
         * The listener always receives the constant 1 as its argument.
         */
        private fun handleSearchClick(view: View) {
            if (mSearchClickListener != null) {
                mSearchClickListener!!.onSearchClick(1)
            }
        }

        init {
            binding.root.setOnClickListener(View.OnClickListener { v: View ->
                handleSearchClick(
                    v
                )
            })
        }
    }

    class HomeAppGroupViewHolder(private val binding: ItemAppGroupBinding) :
        ViewHolder(binding.root) {
        private var mItem: AppGroupBean? = null
        private fun navigate(deepLink: String, name: String) {
            val context = binding.root.context
            DeepLinkRouter.handleDeepLink(context as Activity, deepLink, name)
        }

        /**
         * When collapsed, the label is apps_showall formatted with allcount, for example 12 for
         * twelve apps, with a down arrow. When expanded, it is apps_hide with an up arrow.
         */
        private fun updateShowallBtn(showall: Boolean, allcount: Int) {
            binding.tvShowAllApps.setText(
                if (!showall) TopGoApplication.instance.getString(
                    R.string.apps_showall,
                    allcount
                ) else TopGoApplication.instance.getString(R.string.apps_hide)
            )
            binding.tvShowAllApps.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, if (showall) R.drawable.ic_arr_top_blue else R.drawable.ic_arr_down_blue, 0
            )
        }

        /**
         * Each bind builds a new HomeFeatAdapter and layout manager for the nested list.
         */
        fun bind(item: AppGroupBean) {
            binding.tvGroupTitle.setText(item.name)
            val appItems: List<LabInfoBean>? = item.items
            if (appItems != null) {
                // The toggle appears only when there are more than 8 apps. For example, 9 apps
                // show it and 8 hide it.
                binding.tvShowAllApps.visibility =
                    if (appItems.size > 8) View.VISIBLE else View.GONE
                val featAdapter = HomeFeatAdapter()
                // The expanded state is read from the bean, so a recycled card shows the same
                // state the group had before.
                featAdapter.updateShowAll(item.showAll)
                featAdapter.submitList(appItems)
                updateShowallBtn(item.showAll, appItems.size)
                // Flipping showAll on the bean itself keeps the choice when the row is rebound.
                // The nested adapter is then told to redraw with the new state.
                binding.tvShowAllApps.setOnClickListener(View.OnClickListener {
                    item.showAll = !item.showAll
                    updateShowallBtn(item.showAll, item.items!!.size)
                    featAdapter.updateShowAll(item.showAll)
                    featAdapter.notifyDataSetChanged()
                })
                // NoScrollGirdLayoutManger is created with a span count of 4.
                binding.rvList.layoutManager =
                    NoScrollGirdLayoutManger(binding.root.context, 4)
                binding.rvList.adapter = featAdapter
            } else {
                binding.tvShowAllApps.visibility = View.GONE
                binding.tvShowAllApps.setOnClickListener(null)
                binding.rvList.adapter = null
            }
        }

        companion object {
            /** The group's show-all toggle (ClickHandler kind 0): the same as the toggle's own click. */
            @JvmStatic
            fun handleShowAllClick(bean: AppGroupBean, holder: HomeAppGroupViewHolder, featAdapter: HomeFeatAdapter, view: View?) {
                bean.showAll = !bean.showAll
                holder.updateShowallBtn(bean.showAll, bean.items?.size ?: 0)
                featAdapter.updateShowAll(bean.showAll)
                featAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /** The search header's click (ClickHandler3 kind 7): the same as the header's own click. */
        @JvmStatic
        fun onSearchClick(adapter: HomeAppGroupAdapter, view: View?) {
            adapter.mSearchClickListener?.onSearchClick(1)
        }
    }
}
