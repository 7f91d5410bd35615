/*
 * Exposes the manager's sign method as a function value that takes a session and bytes and returns
 * the manager's result.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopSigningSession

class DpopSignFunctionRef(private val manager: DpopSessionManager) : (DpopSigningSession, ByteArray) -> ByteArray {
    override operator fun invoke(session: DpopSigningSession, data: ByteArray): ByteArray {
        return DpopSessionManager.signWithBoundKey(manager, session, data)
    }
}
