/*
 * The log line of a failed registration request: source, path, elapsed time and the reason (the
 * DPoP error name, or the exception's class).
 */
package unnamed

import android.os.SystemClock
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRequestException

class DpopRegistrationErrorLog(
    private val source: String,
    private val startTime: Long,
    private val exception: Exception,
) : () -> Any {
    override fun invoke(): Any {
        val reason = when (exception) {
            is DpopRegistrationException -> exception.error.name
            is DpopKeyException -> exception.error.name
            is DpopRequestException -> exception.error.name
            else -> exception.javaClass.simpleName
        }
        return "registration request failed: source=$source, path=/api/v1/device/dpop, " +
            "elapsed_ms=${SystemClock.elapsedRealtime() - startTime}, reason=$reason"
    }
}
