/*
 * One timed request of a network target check: what happened (message), whether the target
 * answered, the text the screen shows for a failure (null on success) and the milliseconds it took.
 */
package unnamed

data class NetworkCheckResult(
    val message: String,
    val success: Boolean,
    val uiMessage: String?,
    val duration: Long,
)
