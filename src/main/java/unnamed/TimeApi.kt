/*
 * Retrofit interface of the server clock: only the Date header of the answer is read.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

interface TimeApi {
    @GET("/api/time")
    fun getTime(): Call<ResponseBody>
}
