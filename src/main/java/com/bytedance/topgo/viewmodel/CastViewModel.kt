/*
 * Conference-room casting: castConfigBean (the cast SDK's access key and id, kept by MainActivity),
 * castRoomBean (the room tree CastActivateActivity flattens into buildings and rooms) and
 * castBindResultBean (the answer to binding a room device). Each call's callback runs once the
 * request is over, whether it worked or not.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.CastConfigBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.ConferenceRoomBean
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.CastApi
import unnamed.ClearableLiveData

class CastViewModel(application: Application) : BaseViewModel(application) {
    val castConfigBean = ClearableLiveData<CastConfigBean>()
    val castRoomBean = ClearableLiveData<ConferenceRoomBean>()
    val castBindResultBean = ClearableLiveData<CommonStringResultBean>()

    private val api: CastApi get() = ApiClient.createService(CastApi::class.java)

    fun getCastConfig() {
        launch({ api.getCastConfig() }, castConfigBean, ignoreError = true)
    }

    fun getCastRoomsList(onComplete: () -> Unit) {
        launch({ api.getRoomTree() }, castRoomBean, showFailMsg = true).invokeOnCompletion { onComplete() }
    }

    fun bindToRoom(roomId: String, deviceSn: String, deviceMac: String, deviceName: String, onComplete: () -> Unit) {
        val body = JSONObject().put("room_id", roomId).put("device_sn", deviceSn).put("device_mac", deviceMac)
            .put("device_name", deviceName).toString().createJsonRequestBody()
        launch({ api.bindDevice(body) }, castBindResultBean, showFailMsg = true).invokeOnCompletion { onComplete() }
    }
}
