/*
 * Suspend forms of DeviceApiService's calls. The interface is declared in Java with an explicit
 * Continuation parameter, which Kotlin does not treat as a suspend function; these extensions pass
 * the caller's continuation to it, so Kotlin code calls api.getTrustedCheck() as usual.
 */
package unnamed

import com.bytedance.topgo.bean.BYODApplyQuotaRecordListBean
import com.bytedance.topgo.bean.BYODApprovalPreviewBean
import com.bytedance.topgo.bean.BYODCertInfoBean
import com.bytedance.topgo.bean.BYODTrustResultBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.DeviceTrustedBean
import com.bytedance.topgo.bean.DeviceTrustedConfig
import com.bytedance.topgo.bean.LabToolStateBean
import com.bytedance.topgo.bean.LogCollectTaskInfo
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun DeviceApiService.getLabToolState(key: String?): BaseResponse<List<LabToolStateBean>> =
    suspendCoroutineUninterceptedOrReturn { getLabToolState(key, it) }

suspend fun DeviceApiService.getApprovalList(limit: Int, offset: Int): BaseResponse<BYODApplyQuotaRecordListBean> =
    suspendCoroutineUninterceptedOrReturn { getApprovalList(limit, offset, it) }

suspend fun DeviceApiService.getApprovalPreview(): BaseResponse<BYODApprovalPreviewBean> =
    suspendCoroutineUninterceptedOrReturn { getApprovalPreview(it) }

suspend fun DeviceApiService.getTrustedDeviceList(): BaseResponse<DeviceTrustedBean> =
    suspendCoroutineUninterceptedOrReturn { getTrustedDeviceList(it) }

suspend fun DeviceApiService.getDeviceTicketSetting(): BaseResponse<DeviceTicketSettingBean> =
    suspendCoroutineUninterceptedOrReturn { getDeviceTicketSetting(it) }

suspend fun DeviceApiService.getLogCollectionTask(): BaseResponse<LogCollectTaskInfo> =
    suspendCoroutineUninterceptedOrReturn { getLogCollectionTask(it) }

suspend fun DeviceApiService.getTrustedCheck(): BaseResponse<DeviceTrustedConfig> =
    suspendCoroutineUninterceptedOrReturn { getTrustedCheck(it) }

suspend fun DeviceApiService.createApproval(requestBody: RequestBody): BaseResponse<CommonStringResultBean> =
    suspendCoroutineUninterceptedOrReturn { createApproval(requestBody, it) }

suspend fun DeviceApiService.trustDevice(requestBody: RequestBody): BaseResponse<BYODTrustResultBean> =
    suspendCoroutineUninterceptedOrReturn { trustDevice(requestBody, it) }

suspend fun DeviceApiService.reportDevice(requestBody: RequestBody): BaseResponse<CommonStringResultBean> =
    suspendCoroutineUninterceptedOrReturn { reportDevice(requestBody, it) }

suspend fun DeviceApiService.reportClientMonitor(requestBody: RequestBody): BaseResponse<CommonStringResultBean> =
    suspendCoroutineUninterceptedOrReturn { reportClientMonitor(requestBody, it) }

suspend fun DeviceApiService.reportLogCollectionStatus(requestBody: RequestBody): BaseResponse<CommonStringResultBean> =
    suspendCoroutineUninterceptedOrReturn { reportLogCollectionStatus(requestBody, it) }

suspend fun DeviceApiService.untrustDevice(requestBody: RequestBody): BaseResponse<CommonStringResultBean> =
    suspendCoroutineUninterceptedOrReturn { untrustDevice(requestBody, it) }

suspend fun DeviceApiService.createCert(requestBody: RequestBody): BaseResponse<BYODCertInfoBean> =
    suspendCoroutineUninterceptedOrReturn { createCert(requestBody, it) }
