/*
 * Retrofit interface of the CAS sign-in (MiCasViewModel): the ticket-granting cookie (refresh, a
 * sub-ticket for a web page), the service ticket, the caller's address, and the user a service
 * ticket stands for, and the approval of a code a computer's CAS sign-in page shows (the signed-in
 * user's cookies tell the CAS server who approves). service is passed already URL-encoded.
 */
package unnamed

import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.xiaomi.bean.MiSTBean
import com.bytedance.topgo.xiaomi.bean.MiTgcBean
import com.bytedance.topgo.xiaomi.bean.MiUserInfoBean
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MiCasApi {
    @GET("/cas/tgc/refresh")
    suspend fun refreshTgc(
        @Query("device") device: String,
        @Query("tgc") tgc: String,
        @Query("nonce") nonce: String,
        @Query(value = "service", encoded = true) service: String,
    ): BaseResponse<MiTgcBean>

    @GET("/cas/tgc/sub")
    suspend fun generateSubTgc(
        @Query("device") device: String,
        @Query("tgc") tgc: String,
        @Query("nonce") nonce: String,
        @Query(value = "service", encoded = true) service: String,
    ): BaseResponse<MiTgcBean>

    @GET("/cas/st")
    suspend fun generateSt(
        @Query("device") device: String,
        @Query("tgc") tgc: String,
        @Query("nonce") nonce: String,
        @Query(value = "service", encoded = true) service: String,
    ): BaseResponse<MiSTBean>

    @GET("/cas/ip")
    suspend fun getCurrentIp(): BaseResponse<MiUserInfoBean>

    @GET("/cas/user")
    suspend fun getUserInfo(@Query("st") st: String): BaseResponse<MiUserInfoBean>

    @POST("/cas/qr/confirm")
    suspend fun confirmScanLogin(@Query("qr") qr: String): BaseResponse<CommonStringResultBean>
}
