/*
 * Retrofit interface of the conference-room casting endpoints (CastViewModel): the cast SDK's access
 * key and id, the tree of buildings, floors and rooms, and binding a room device (scanned from its
 * code) to a room under a name.
 */
package unnamed

import com.bytedance.topgo.bean.CastConfigBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.ConferenceRoomBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface CastApi {
    @GET("/api/cast/config")
    suspend fun getCastConfig(): BaseResponse<CastConfigBean>

    /** The root of the room tree (root, building prefix, building, floors..., rooms). */
    @GET("/api/cast/room/tree")
    suspend fun getRoomTree(): BaseResponse<ConferenceRoomBean>

    /** Body: {"room_id", "device_sn", "device_mac", "device_name"}; answers result "success". */
    @POST("/api/cast/device/bind")
    suspend fun bindDevice(@Body body: RequestBody): BaseResponse<CommonStringResultBean>
}
