/*
 * The guest account page: one's own guest account (network, account, password; copy and share),
 * then the application form for a visitor and the records (GuestWifiRecordAdapter), loaded a page
 * at a time (pageIndex = records loaded so far, pageSize per request; more on scrolling, as
 * DelegatingCallback's default kind asks). A visitor's account, once created, reloads the records from the start.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.GuestWifiPasswordActivity
import com.bytedance.topgo.activity.adapter.GuestWifiRecordAdapter
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.volcengine.corplink.R
import unnamed.BaseFragment
import unnamed.ToastUtils

class GuestWifiInfoFragment : BaseFragment() {
    /** The page's views. */
    class Binding(val root: View) {
        val wifiName: TextView = root.findViewById(R.id.tv_guest_wifi_name)
        val account: TextView = root.findViewById(R.id.tv_guest_wifi_account)
        val password: TextView = root.findViewById(R.id.tv_guest_wifi_pwd)
        val share: View = root.findViewById(R.id.btn_guest_share)
        val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refresh_layout)
        val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    }

    val TAG = "GuestWifiInfoFragment"
    private val guestViewModel by activityViewModels<GuestWifiViewModel>()
    lateinit var mBinding: Binding
    var mPresenter: GuestWifiRecordAdapter? = null
    /** Records loaded so far: the next page's offset. */
    var pageIndex = 0
    val pageSize = 20
    private var ownAccount: GuestWifiRecordBean? = null

    fun getViewModel(): GuestWifiViewModel = guestViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = Binding(inflater.inflate(R.layout.fragment_guest_wifi_info, container, false))
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = GuestWifiRecordAdapter(this)
        mPresenter = adapter
        mBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mBinding.recyclerView.adapter = adapter
        // Reset because the fragment can outlive its view: a new view starts again from offset 0,
        // and the mRecords observer clears the list only while pageIndex is 0.
        pageIndex = 0
        // The activity-scoped view model hands its last values to a new observer at once; these
        // snapshots let the observers below tell such a replay from a new answer by identity.
        val stalePage = guestViewModel.mRecords.value
        val staleApply = guestViewModel.mApplyResult.value
        mBinding.refreshLayout.setEnableRefresh(false)
        // Asks for pageSize records from offset pageIndex, e.g. 20 records from offset 40 once 40
        // are held.
        mBinding.refreshLayout.setOnLoadMoreListener { guestViewModel.getRcords(pageSize, pageIndex) }
        mBinding.wifiName.text = guestViewModel.wifiSetting.value?.guestSetting?.wifiName
        // Does nothing until the user's own account has arrived in ownAccount.
        mBinding.share.setOnClickListener { ownAccount?.let { GuestWifiPasswordActivity.start(requireContext(), it) } }

        guestViewModel.mApplyResult.observe(viewLifecycleOwner) { record ->
            if (record == null) return@observe
            // A record without a mobile number is the user's own account; one with a number is the
            // answer to a visitor's application.
            if (record.mobile.isNullOrEmpty()) {
                ownAccount = record
                mBinding.account.text = record.account
                mBinding.password.text = record.password
            } else if (record !== staleApply) {
                // Skips the stale application answer replayed at start, so the toast and reload
                // follow only a new one.
                ToastUtils.show(R.string.guest_wifi_apply_success)
                // Starts again from offset 0 so the observer replaces the list instead of
                // appending to it.
                pageIndex = 0
                guestViewModel.getRcords(pageSize, pageIndex)
            }
        }
        guestViewModel.mRecords.observe(viewLifecycleOwner) { page ->
            if (stalePage != null && page === stalePage) return@observe
            val items = page?.items.orEmpty()
            if (pageIndex == 0) adapter.records.clear()
            adapter.records.addAll(items)
            // The next offset is the number of records held, e.g. 20 after the first page, then 20
            // + 7 = 27 after a short second page.
            pageIndex = adapter.records.size
            adapter.notifyDataSetChanged()
            mBinding.refreshLayout.finishLoadMore()
            // More is offered while fewer than the server's count are held; a null page counts as
            // 0, so loading more is switched off.
            mBinding.refreshLayout.setEnableLoadMore(adapter.records.size < (page?.count ?: 0))
        }
        guestViewModel.getRcords(pageSize, pageIndex)
    }
}
