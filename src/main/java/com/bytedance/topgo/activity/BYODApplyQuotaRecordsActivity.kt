/*
 * Shows a paged list of BYOD quota application records. onCreate binds the layout by hand and
 * fails fast if a required view is missing. It then styles the screen, sets up the list and
 * requests the first page. Pages of mLimit records come back through the view model's approvalList
 * LiveData, which initViewModel observes, into performRecords. That method collects them in
 * mRecords and advances mOffset, and pull-to-load-more asks for the next page with whatever offset
 * performRecords last left.
 */
package com.bytedance.topgo.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.activity.adapter.ByodQuotaRecordsAdapter
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.BYODApplyQuotaRecordBean
import com.bytedance.topgo.bean.BYODApplyQuotaRecordListBean
import com.bytedance.topgo.bean.DeviceTrustedConfig
import com.bytedance.topgo.viewmodel.BYODApplyQuotaViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.volcengine.corplink.R
import unnamed.ActivityByodApplyQuotaRecordsBinding
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.ActivityViewModelFactory
import unnamed.StatusBarHelper
import unnamed.LayoutTitlebarBinding

class BYODApplyQuotaRecordsActivity : BaseActivity() {

    private lateinit var mBinding: ActivityByodApplyQuotaRecordsBinding

    /**
     * Offset of the next page to request; it starts at 0 and grows by mLimit each time a page
     * arrives that does not end the list.
     */
    private var mOffset: Int = 0

    private val mBYODApplyQuotaViewmodel : BYODApplyQuotaViewModel by viewModels { ActivityViewModelFactory(this) }

    private val mAdapter: ByodQuotaRecordsAdapter by lazy { ByodQuotaRecordsAdapter() }

    private val mLimit: Int = 10

    /**
     * Every record received so far, in arrival order; the adapter is always given this whole list
     * rather than a single page.
     */
    private val mRecords = ArrayList<BYODApplyQuotaRecordBean>()

    /**
     * Observing here routes every approvalList update into performRecords, and the view model is
     * returned to the base class.
     */
    override fun initViewModel(): BaseViewModel {
        mBYODApplyQuotaViewmodel.approvalList.observe(this) {
            performRecords(it)
        }
        return mBYODApplyQuotaViewmodel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_byod_apply_quota_records, null, false)
        // id of the view that is checked last, reported when it is missing
        var missingId = R.id.refreshLayout
        // Each lookup sets missingId before it runs, so the exception at the end names the first
        // view that was absent; a missing tv_apply_label, for example, reports that resource name.
        val refreshLayout = ViewBindings.findChildViewById<SmartRefreshLayout>(view, R.id.refreshLayout)
        if (refreshLayout != null) {
            missingId = R.id.rv_apply_records
            val rvApplyRecords = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_apply_records)
            if (rvApplyRecords != null) {
                missingId = R.id.toolbar
                val toolbarView = ViewBindings.findChildViewById<View>(view, R.id.toolbar)
                if (toolbarView != null) {
                    val toolbarBinding = LayoutTitlebarBinding.bind(toolbarView)
                    missingId = R.id.tv_apply_label
                    // tv_apply_label is only checked for presence and is not kept in the binding.
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_apply_label) != null) {
                        missingId = R.id.tv_apply_label_secondary
                        val tvApplyLabelSecondary =
                            ViewBindings.findChildViewById<TextView>(view, R.id.tv_apply_label_secondary)
                        if (tvApplyLabelSecondary != null) {
                            mBinding = ActivityByodApplyQuotaRecordsBinding(
                                view as ConstraintLayout, refreshLayout, rvApplyRecords,
                                toolbarBinding, tvApplyLabelSecondary
                            )
                            StatusBarHelper.makeStatusBarTransparent(this)
                            StatusBarHelper.setStatusBarAlpha(this, 112)
                            StatusBarHelper.setDarkStatusBar(this)
                            setContentView(mBinding.root)
                            setToolbar(getString(R.string.byod_apply_quota_record), false)
                            val toolbar = mBinding.toolbar
                            (toolbar.root as RelativeLayout).setBackgroundColor(Color.WHITE)
                            initView()
                            loadData()
                            return
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }


    private fun initView() {
      updateApplyLabelByTrustedConfig()
      val linearLayoutManager = LinearLayoutManager(this)
      mBinding.rvApplyRecords.apply {
          layoutManager = linearLayoutManager
          adapter = mAdapter
      }
      mBinding.refreshLayout.run {
          // Relies on mOffset having already been advanced by performRecords, so the request
          // returns the page after the last one shown.
          setOnLoadMoreListener {
              performOnLoadMore(it)
          }
      }
    }

    private fun loadData() {
        // With mOffset still 0 this fetches the first page, which performRecords treats as a reset
        // of mRecords.
        mBYODApplyQuotaViewmodel.getApprovalList(mLimit, mOffset)
    }

    private fun loadMore() {
        mBYODApplyQuotaViewmodel.getApprovalList(mLimit, mOffset)
    }

    private fun performOnLoadMore(refreshLayout: RefreshLayout) {
        loadMore()
    }

    private fun performRecords(recordListBean: BYODApplyQuotaRecordListBean?) {
        recordListBean?.let {
            if (mOffset == 0) { // 内部控制，是否清空之前的数据
                mRecords.clear()
            }
            it.approvalList?.forEach { record ->
                mRecords.add(record)
            }
        }
        recordListBean?.let {
            // Example with total 25 and limit 10: after two pages mRecords holds 20, which is
            // below 25, so the offset becomes 20; a third page of 5 brings it to 25 and no more
            // data is signalled. A null or empty page also ends loading.
            if (!it.approvalList.isNullOrEmpty() && mRecords.size < it.total) {
                mOffset += mLimit
                mBinding.refreshLayout.finishLoadMore()
            } else {
                mBinding.refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
        // Runs even when the bean is null, handing the adapter the unchanged list.
        mAdapter.updateData(mRecords)
    }

    /**
     * Keeps the layout's own secondary text unless a stored DeviceTrustedConfig supplies non-null
     * quota approval content.
     */
    private fun updateApplyLabelByTrustedConfig() {
        val deviceTrustedConfig = AppConfig.getInstance().getObject("device_trusted_config", null)
                as? DeviceTrustedConfig
        deviceTrustedConfig?.dynamicText?.quotaApproval?.content?.let {
            mBinding.tvApplyLabelSecondary.text = it
        }
    }

    companion object {
        /** The record list's load-more (DelegatingCallback 1). */
        @JvmStatic
        fun onLoadMoreRefresh(activity: BYODApplyQuotaRecordsActivity, refreshLayout: RefreshLayout) {
            activity.performOnLoadMore(refreshLayout)
        }
    }
}
