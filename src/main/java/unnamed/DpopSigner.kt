/*
 * The DPoP context of one request, fixed by DpopContextInterceptor before the request goes out: the
 * signing session (which bound key), the method and path the whitelist allows, and the origins the
 * client may sign for. sign(request) checks the request against them; DpopInterceptor then makes
 * the proof from this context at the connection.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopRequestError
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.base.dpop.DpopSigningSession
import okhttp3.Request

class DpopSigner(
    val session: DpopSigningSession,
    private val origins: Set<*>,
    val path: String,
    val method: String,
) {
    /** INVALID_TARGET for a request outside the whitelist, KEY_UNAVAILABLE without a bound key. */
    fun sign(request: Request) {
        if (!request.method.equals(method, ignoreCase = true) || request.url.encodedPath != path) {
            throw DpopRequestException(DpopRequestError.INVALID_TARGET)
        }
        if (origins.isNotEmpty() && origin(request) !in origins) {
            throw DpopRequestException(DpopRequestError.INVALID_TARGET)
        }
        if (!session.required || session.keyId.isBlank()) {
            throw DpopRequestException(DpopRequestError.KEY_UNAVAILABLE)
        }
    }

    companion object {
        /** scheme://host[:port] of a request, the form the origin sets hold. */
        @JvmStatic
        fun origin(request: Request): String =
            request.url.newBuilder().encodedPath("/").query(null).fragment(null).build().toString().removeSuffix("/")
    }
}
