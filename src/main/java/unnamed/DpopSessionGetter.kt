/*
 * Builds a signing session by passing the held value, cast to DpopSessionManager, to
 * createSigningSession.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopSigningSession

class DpopSessionGetter(val field: Any?) : () -> DpopSigningSession {
    override fun invoke(): DpopSigningSession =
        DpopSessionManager.createSigningSession(field as DpopSessionManager)
}
