/*
 * Network interceptor of the DPoP clients (DpopSessionManager.buildDpopClient): for a request that
 * DpopContextInterceptor gave a DpopSigner context, it adds the "DPoP" proof, a compact ES256 JWS made
 * with the device's bound key: header {typ "dpop+jwt", alg "ES256", kid = the device key id},
 * payload {htm, htu (the URL without query and fragment), iat (server time: local clock plus the
 * OTP clock offset), jti}. A request without that context, or whose proof cannot be made, goes out
 * without a DPoP header.
 */
package com.bytedance.topgo.network.interceptor

import com.bytedance.topgo.base.dpop.DpopSigningSession
import kotlin.jvm.internal.Ref
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import unnamed.DpopSigner
import unnamed.EcKeyUtils
import unnamed.OtpGenerator
import unnamed.SdkUtils
import java.util.UUID

class DpopInterceptor @JvmOverloads constructor(
    private val signer: Function2<DpopSigningSession, ByteArray, ByteArray>,
    private val offsetSeconds: (() -> Long)? = null,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val context = request.tag(DpopSigner::class.java)
        val proof = context?.let {
            try {
                proof(request, it)
            } catch (e: Exception) {
                SdkUtils.logWarn("DPoP", "proof skipped: path=${it.path}, reason=${e.javaClass.simpleName}")
                null
            }
        }
        val builder = request.newBuilder()
        if (proof == null) builder.removeHeader(HEADER) else builder.header(HEADER, proof)
        return chain.proceed(builder.build())
    }

    private fun proof(request: Request, context: DpopSigner): String {
        val offset = Ref.LongRef().apply { element = offsetSeconds?.invoke() ?: (OtpGenerator.timeDiff / 1000) }
        val header = JSONObject().put("typ", "dpop+jwt").put("alg", "ES256").put("kid", context.session.keyId)
        val payload = JSONObject()
            .put("htm", request.method)
            .put("htu", htu(request))
            .put("iat", nowSecondsWithOffset(this, offset, context))
            .put("jti", UUID.randomUUID().toString())
        val input = encode(header) + "." + encode(payload)
        val signature = signer.invoke(context.session, input.toByteArray(Charsets.US_ASCII))
        require(signature.size == 64) { "Invalid signature length" }
        return input + "." + EcKeyUtils.toBase64Url(signature)
    }

    private fun encode(json: JSONObject) = EcKeyUtils.toBase64Url(json.toString().toByteArray(Charsets.UTF_8))

    companion object {
        const val HEADER = "DPoP"

        /** The proof's htu: scheme, host, port and path of the request. */
        @JvmStatic
        fun htu(request: Request): String = request.url.newBuilder().query(null).fragment(null).build().toString()

        /** Seconds since the epoch on the server's clock (local clock plus [offset] seconds). */
        @JvmStatic
        fun nowSecondsWithOffset(interceptor: DpopInterceptor, offset: Ref.LongRef, signer: DpopSigner): Long =
            System.currentTimeMillis() / 1000 + offset.element
    }
}
