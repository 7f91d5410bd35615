/*
 * Declares the Retrofit endpoints for device trust, approval, certificate, ticket-setting,
 * monitoring and log-collection calls. Each method ends in a Continuation, so Retrofit treats it
 * as a Kotlin suspend call, and the Object result is either the response or the suspension marker.
 * Every response body is read into a BaseResponse around the bean type named in the Continuation.
 */
package unnamed;

import com.bytedance.topgo.bean.BYODApplyQuotaRecordListBean;
import com.bytedance.topgo.bean.BYODApprovalPreviewBean;
import com.bytedance.topgo.bean.BYODCertInfoBean;
import com.bytedance.topgo.bean.BYODTrustResultBean;
import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.bean.DeviceTicketSettingBean;
import com.bytedance.topgo.bean.DeviceTrustedBean;
import com.bytedance.topgo.bean.DeviceTrustedConfig;
import com.bytedance.topgo.bean.LabToolStateBean;
import com.bytedance.topgo.bean.LogCollectTaskInfo;
import com.bytedance.topgo.network.BaseResponse;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import kotlin.coroutines.Continuation;

public interface DeviceApiService {
    /**
     * Retrofit adds key as a query parameter and leaves it out when it is null.
     */
    @GET("/api/emgr/it/tool/state")
    Object getLabToolState(@Query("key") String key, Continuation<? super BaseResponse<List<LabToolStateBean>>> continuation);

    /**
     * Both ints are sent as query parameters; for example, limit 20 and offset 40 give
     * ?limit=20&offset=40.
     */
    @GET("/api/emgr/v1/trusted_device/approval_list")
    Object getApprovalList(@Query("limit") int limit, @Query("offset") int offset, Continuation<? super BaseResponse<BYODApplyQuotaRecordListBean>> continuation);

    @GET("/api/emgr/v1/trusted_device/approval_preview")
    Object getApprovalPreview(Continuation<? super BaseResponse<BYODApprovalPreviewBean>> continuation);

    @GET("/api/emgr/v1/trusted_device/list")
    Object getTrustedDeviceList(Continuation<? super BaseResponse<DeviceTrustedBean>> continuation);

    /**
     * This path and the device report path below sit under /api/device rather than /api/emgr.
     */
    @GET("/api/device/v2/ticket_setting")
    Object getDeviceTicketSetting(Continuation<? super BaseResponse<DeviceTicketSettingBean>> continuation);

    @GET("/api/emgr/log_collection/task")
    Object getLogCollectionTask(Continuation<? super BaseResponse<LogCollectTaskInfo>> continuation);

    @GET("/api/emgr/v1/trusted_device/trusted_check")
    Object getTrustedCheck(Continuation<? super BaseResponse<DeviceTrustedConfig>> continuation);

    /**
     * POST calls send the given RequestBody as it is, so the caller chooses its content type and
     * encoding.
     */
    @POST("/api/emgr/v1/trusted_device/create_approval")
    Object createApproval(@Body RequestBody requestBody, Continuation<? super BaseResponse<CommonStringResultBean>> continuation);

    @POST("/api/emgr/v1/trusted_device/trusted")
    Object trustDevice(@Body RequestBody requestBody, Continuation<? super BaseResponse<BYODTrustResultBean>> continuation);

    /**
     * The reports and the status update all return CommonStringResultBean; only trusting a device
     * and creating a certificate return their own beans.
     */
    @POST("/api/device/report")
    Object reportDevice(@Body RequestBody requestBody, Continuation<? super BaseResponse<CommonStringResultBean>> continuation);

    @POST("/api/emgr/client_monitor/report")
    Object reportClientMonitor(@Body RequestBody requestBody, Continuation<? super BaseResponse<CommonStringResultBean>> continuation);

    @POST("/api/emgr/log_collection/status")
    Object reportLogCollectionStatus(@Body RequestBody requestBody, Continuation<? super BaseResponse<CommonStringResultBean>> continuation);

    @POST("/api/emgr/v1/trusted_device/untrusted")
    Object untrustDevice(@Body RequestBody requestBody, Continuation<? super BaseResponse<CommonStringResultBean>> continuation);

    @POST("/api/emgr/v1/trusted_device/create_cert")
    Object createCert(@Body RequestBody requestBody, Continuation<? super BaseResponse<BYODCertInfoBean>> continuation);
}
