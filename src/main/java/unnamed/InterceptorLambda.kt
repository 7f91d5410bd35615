/*
 * The last network interceptor of the DPoP clients, nearest the connection (kind 2): when the
 * server turns a DPoP proof down (401 with a "WWW-Authenticate: DPoP" challenge) it reports the key
 * check failure with the key id, the path and the server's error.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

class InterceptorLambda(private val kind: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val challenge = response.header("WWW-Authenticate")
        if (response.code == 401 && challenge != null && challenge.startsWith("DPoP")) {
            val error = Regex("error=\"([^\"]*)\"").find(challenge)?.groupValues?.get(1) ?: "rejected"
            DpopReporter.reportDpopKeyFailure(request.tag(DpopSigner::class.java)?.session?.keyId, request.url.encodedPath, error)
        }
        return response
    }
}
