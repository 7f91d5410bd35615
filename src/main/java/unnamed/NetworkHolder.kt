/*
 * The device-key API on the company server (/api/v1/device/dpop), on ApiClient's client; its
 * answer is read through DpopRegistrationJsonAdapter, which checks and prunes the fields first.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopRegistrationJsonAdapter
import com.bytedance.topgo.bean.DpopRegistrationStatusBean
import com.bytedance.topgo.network.BaseResponse
import com.google.gson.GsonBuilder
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

object NetworkHolder {
    @JvmStatic
    fun api(): DpopApi {
        val gson = GsonBuilder()
            .registerTypeAdapter(DpopRegistrationStatusBean::class.java, DpopRegistrationJsonAdapter())
            .create()
        val builder = ApiClient.retrofit.newBuilder()
        builder.converterFactories().add(0, GsonConverterFactory.create(gson))
        return builder.build().create(DpopApi::class.java)
    }
}

interface DpopApi {
    /** This device's key registration: whether DPoP is on, the registered key and its notice. */
    @GET("/api/v1/device/dpop")
    suspend fun registerDpop(): BaseResponse<DpopRegistrationStatusBean>
}
