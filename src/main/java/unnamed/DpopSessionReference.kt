/*
 * Wraps a DpopSessionManager as a no-argument function, so callers can fetch its DPoP signing
 * session only when they need it.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopSigningSession
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to DpopSessionManager.session()
class DpopSessionReference(
    receiver: Any?
) : FunctionReferenceImpl(
    0,
    receiver,
    DpopSessionManager::class.java,
    "session",
    "session()Lcom/bytedance/topgo/base/dpop/DpopSigningSession;",
    0
), Function0<Any?> {

    @Override
    public override fun invoke(): DpopSigningSession {
        // Each call asks the manager again rather than keeping the first session.
        return DpopSessionManager.createSigningSession(this.receiver as DpopSessionManager)
    }
}
