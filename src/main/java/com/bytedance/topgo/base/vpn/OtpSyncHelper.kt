/*
 * Asks the time service for a response and keeps its clock offset in shared state.
 */
package com.bytedance.topgo.base.vpn

import retrofit2.awaitResponse
import unnamed.ApiClient
import unnamed.OtpGenerator
import unnamed.TimeApi

// Stores the offset between the server's "date" header and the local clock.
suspend fun syncSilentMfaOtpTime() {
    val timeApi = ApiClient.createService(TimeApi::class.java)
    val response = timeApi.getTime().awaitResponse()
    val serverTimeDate = response.headers().getDate("date")
    // Without a parsable date header, the earlier offset stays unchanged.
    if (serverTimeDate!= null){
        // Example: server at 10:00:05 and device at 10:00:00 gives 5000.
        OtpGenerator.timeDiff = serverTimeDate.time - System.currentTimeMillis()
    }
}
