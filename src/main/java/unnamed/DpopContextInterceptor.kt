/*
 * Attaches a checked DpopSigner as a tag to each outgoing OkHttp request. The path map gives the
 * one method allowed for each encoded path. The two providers supply the signing session and the
 * set of allowed origins. An unlisted path, a provider result of the wrong type, or a failed sign
 * check is logged as a warning. In those cases the request still goes out, unsigned.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopRequestError
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.base.dpop.DpopSigningSession
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class DpopContextInterceptor(
    val path: Map<String, String>,
    val sessionProvider: Function0<*>,
    val setProvider: Function0<*>
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val encodedPath = request.url.encodedPath
        // Any signing failure sends the request unsigned.
        val signer = try {
            // An unlisted path throws here, so it falls into the unsigned branch below.
            val method = this.path[encodedPath]
                ?: throw DpopRequestException(DpopRequestError.INVALID_TARGET)
            // A provider returning any other type throws ClassCastException, which the catch also
            // turns into an unsigned request.
            val session = this.sessionProvider.invoke() as DpopSigningSession
            val set = this.setProvider.invoke() as Set<*>
            DpopSigner(
                session,
                set,
                encodedPath,
                method
            ).also { it.sign(request) }
        } catch (error: Exception) {
            val message = DpopLogMessage(0, encodedPath, error)
            try {
                // A failure while writing the warning is swallowed, so logging can never stop the
                // request.
                SdkUtils.logWarn("DPoP", message.invoke() as String)
            } catch (ignored: Throwable) {
            }
            null
        }
        return if (signer == null) {
            // Removes any DPoP header and clears the signer tag, so nothing set earlier on the
            // request travels with it unsigned.
            chain.proceed(
                request.newBuilder()
                    .removeHeader("DPoP")
                    .tag(DpopSigner::class.java, null)
                    .build(),
            )
        } else {
            chain.proceed(
                request.newBuilder()
                    .tag(DpopSigner::class.java, signer)
                    .build(),
            )
        }
    }
}
