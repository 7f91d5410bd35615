/*
 * Cancels a running registration query whose answer another call already published; [session] is
 * the session ticket that call saw, so awaiters can answer from the published state.
 */
package unnamed

import java.util.concurrent.CancellationException

class QueryReplacedException(val session: Any) : CancellationException("DPoP registration query replaced")
