/*
 * Log lines of the DPoP clients: built from (path, error) the line of a request sent without a
 * proof; from (error, 3, start) the line of a failed registration query with its elapsed time.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRequestException

class DpopLogMessage private constructor(
    private val kind: Int,
    private val path: String?,
    private val error: Throwable,
    private val startedAt: Long,
) : () -> Any {
    constructor(kind: Int, path: String, error: Throwable) : this(kind, path, error, 0L)

    constructor(error: Throwable, kind: Int, startedAt: Long) : this(kind, null, error, startedAt)

    override fun invoke(): Any {
        val reason = when (error) {
            is DpopRegistrationException -> error.error.name
            is DpopKeyException -> error.error.name
            is DpopRequestException -> error.error.name
            else -> error.javaClass.simpleName
        }
        return if (path != null) {
            "signing context skipped: path=$path, reason=$reason"
        } else {
            "registration query failed: reason=$reason, elapsed_ms=${(System.nanoTime() - startedAt) / 1_000_000}"
        }
    }
}
