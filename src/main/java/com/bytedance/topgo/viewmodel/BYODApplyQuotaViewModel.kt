/*
 * Applying for more trusted devices: the approval flow an application goes through (preview), the
 * application itself (create_approval with the quota asked for and the reason) and the pages of
 * the user's past applications.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.BYODApplyQuotaRecordListBean
import com.bytedance.topgo.bean.BYODApprovalPreviewBean
import com.bytedance.topgo.bean.BYODApprovalPreviewUiModel
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.network.BaseResponse
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.DeviceApiService
import unnamed.ClearableLiveData

class BYODApplyQuotaViewModel(application: Application) : BaseViewModel(application) {
    val api: DeviceApiService by lazy { ApiClient.createService(DeviceApiService::class.java) }

    /** Each page of records asked for with getApprovalList. */
    val approvalList = ClearableLiveData<BYODApplyQuotaRecordListBean>()

    /** The approval flow, null when the company has none to show. */
    val approvalPreview = ClearableLiveData<BYODApprovalPreviewUiModel?>()

    /** The server's answer to an application. */
    val createApprovalResult = ClearableLiveData<CommonStringResultBean>()

    fun getApprovalList(limit: Int, offset: Int) {
        launch({ api.getApprovalList(limit, offset) }, approvalList, showLoading = offset == 0, showFailMsg = true)
    }

    fun getApprovalPreview() {
        launchT({
            val response: BaseResponse<BYODApprovalPreviewBean> = api.getApprovalPreview()
            // The bean's Java Companion field is shadowed in Kotlin by its nested class of that name.
            if (response.code == 0) BYODApprovalPreviewUiModel.Companion(null).from(response.data) else null
        }, approvalPreview)
    }

    fun createApproval(quota: Int, reason: String) {
        val body = JSONObject().apply {
            put("quota", quota)
            put("content", reason)
        }
        launch({ api.createApproval(createJsonRequestBody(body.toString())) }, createApprovalResult,
            showLoading = true, showFailMsg = true)
    }
}
