/*
 * Shows every app the user can open, arranged in groups, inside a title bar that closes the
 * activity. The view model is shared with the activity, and three of its LiveData sources trigger
 * the same renderAppList. renderAppList sorts the apps into their known groups and drops the
 * groups left empty. It then puts a header first, the recommended apps next if there are any, and
 * a default group of ungrouped, unpinned apps last, and hands that list to a new adapter. A
 * progress dialog covers the wait for recommended apps.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.adapter.HomeAppGroupAdapter
import com.bytedance.topgo.bean.AppGroupBean
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.viewmodel.HomeAppsViewModel
import com.volcengine.corplink.R

import unnamed.LayoutTitlebarBinding
import unnamed.BaseFragment
import unnamed.StatusBarHelper
import unnamed.FragmentAppListBinding

class HomeAppListFragment : BaseFragment() {

    lateinit var mBinding: FragmentAppListBinding

    /**
     * Shared with the activity, so app data already loaded there can be drawn here at once.
     */
    val viewModel by activityViewModels<HomeAppsViewModel> { defaultViewModelProviderFactory }

    /**
     * Replaced by a new HomeAppGroupAdapter on every render.
     */
    var adapter: HomeAppGroupAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = LayoutInflater.from(activity).inflate(
            R.layout.fragment_app_list,
            null,
            false
        )
        // Binds the child views by hand; the id of the first missing one is reported
        var missingId = R.id.layout_titlebar
        val layoutTitlebar = ViewBindings.findChildViewById<View>(root, R.id.layout_titlebar)
        if (layoutTitlebar != null) {
            val titlebar = LayoutTitlebarBinding.bind(layoutTitlebar)
            val rvApps = ViewBindings.findChildViewById<RecyclerView>(root, R.id.rv_apps)
            if (rvApps != null) {
                val layout = root as ConstraintLayout
                mBinding = FragmentAppListBinding(11, layout, titlebar, rvApps)
                return layout
            }
            // Reached only when the title bar was found but rv_apps was not; otherwise missingId
            // still names the title bar.
            missingId = R.id.rv_apps
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A change in groups or recommendations re-renders with the current appList value, because
        // only appList carries the applications.
        viewModel.appGroupList.observe(viewLifecycleOwner) {
            renderAppList(viewModel.appList.value)
        }
        viewModel.appList.observe(viewLifecycleOwner) {
            renderAppList(it)
        }
        viewModel.recommendAppList.observe(viewLifecycleOwner) {
            renderAppList(viewModel.appList.value)
        }
        (((mBinding.layoutTitlebar as LayoutTitlebarBinding).container as ConstraintLayout).layoutParams
                as ConstraintLayout.LayoutParams).apply {
            // Sets the title bar's top margin to the status bar height so the bar sits below the
            // status bar.
            topMargin = StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)
        }
        ((mBinding.layoutTitlebar as LayoutTitlebarBinding).title as TextView).text = getString(R.string.home_all_apps)
        ((mBinding.layoutTitlebar as LayoutTitlebarBinding).moreAction as TextView).setOnClickListener {
            requireActivity().finish()
        }
        // Draws at once if appList already has a value, without waiting for an observer.
        viewModel.appList.value?.let {
            renderAppList(it)
        }
        showProgressDialog()
        // The dialog is hidden when this callback runs, and also at the start of every
        // renderAppList.
        viewModel.getRecommendApps {
            hideProgressDialog()
        }
    }

    fun renderAppList(appList: ApplicationListBean?) {
        hideProgressDialog()
        val applications = appList?.applications
        // If there is no application list, nothing is drawn and the adapter stays as it was.
        if (applications != null) {
            val appGroupList = ArrayList(viewModel.appGroupList.value?.items ?: arrayListOf())
            val groupMap = HashMap<Int?, ArrayList<LabInfoBean>>()
            // Yields a "common apps" group only when the recommended list is non-empty; otherwise
            // it is null and no group goes at index 1.
            val recommendList = viewModel.recommendAppList.value?.applications?.run {
                if(this.isNotEmpty()) {
                    AppGroupBean().apply {
                        name = getString(R.string.home_common_app_title)
                        items = arrayListOf()
                        items?.addAll(this@run)
                    }
                }else {
                    null
                }
            }
            val defaultGroupBean = AppGroupBean().apply {
                name = getString(R.string.apps_group_default)
                items = arrayListOf()
            }
            // Only the ids of known groups become keys, so an app whose groupId matches no group
            // falls into the else branch below.
            for (group in appGroupList) {
                groupMap[group.id] = arrayListOf()
            }
            for (item in applications) {
                // Example: with groups of ids 1 and 2, an app with groupId 1 joins group 1. An app
                // with groupId 0 or 5 goes to the default group unless it is pinned, in which case
                // it is left out.
                if (groupMap.containsKey(item.groupId) && item.groupId != 0) {
                    groupMap[item.groupId]?.add(item)
                } else if (!item.pin) {
                    (defaultGroupBean.items as ArrayList<LabInfoBean>).add(item)
                }
            }
            // An explicit iterator lets groups with no apps be removed while looping, which a for
            // loop over the list would not allow.
            val tempIterator = appGroupList.iterator()
            while (tempIterator.hasNext()) {
                val group = tempIterator.next()
                val appList = groupMap[group.id]
                if (appList != null && appList.isNotEmpty()) {
                    group.items = appList
                } else {
                    tempIterator.remove()
                }
            }
            //处理完成后的分组
            val tempAppGroupList = appGroupList.apply {
                // An entry with header set is always first; the adapter receives it as the list's
                // first item.
                add(0, AppGroupBean().apply {
                    this.isHeader = true
                })
                recommendList?.let {
                    add(1, it)
                }
                // The default group is added last, and only if at least one app landed in it.
                if (defaultGroupBean.items.isNullOrEmpty().not())
                    add(defaultGroupBean)
            }
            // A new adapter is built on each call, so every render rebinds rv_apps from scratch.
            adapter = HomeAppGroupAdapter()
            adapter?.submitList(tempAppGroupList)
            adapter?.setOnSearchClickListener {
                findNavController().navigate(R.id.action_app_list_to_app_search)
            }
            (mBinding.rvApps as RecyclerView).adapter = adapter
        }
    }

}
