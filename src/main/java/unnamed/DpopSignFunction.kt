/*
 * Wraps a DpopSessionManager receiver as a two-argument function, so a signing session and input
 * bytes can be passed wherever a Function2 is expected. invoke forwards both to signWithBoundKey
 * and returns its bytes.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopSigningSession
import kotlin.jvm.internal.FunctionReferenceImpl

class DpopSignFunction(
    receiver: Any
) : FunctionReferenceImpl(
    2,
    receiver,
    DpopSessionManager::class.java,
    "sign",
    "sign(Lcom/bytedance/topgo/base/dpop/DpopSigningSession;[B)[B",
    0
), Function2<DpopSigningSession, ByteArray, Any?> {

    override fun invoke(
        p1: DpopSigningSession,
        p2: ByteArray
    ): ByteArray {
        return DpopSessionManager.signWithBoundKey(
            receiver as DpopSessionManager,
            p1,
            p2
        )
    }
}
