/*
 * Signs the bytes by passing the held value, cast to DpopSessionManager, and the session to
 * signWithBoundKey, and returns its result.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopSigningSession

class DpopSignFunctionRef2(val field: Any?) : (DpopSigningSession, ByteArray) -> ByteArray {
    override fun invoke(p0: DpopSigningSession, p1: ByteArray): ByteArray =
        DpopSessionManager.signWithBoundKey(field as DpopSessionManager, p0, p1)
}
