/*
 * Supplies the current wall-clock time in milliseconds as a function value.
 */
package unnamed

/** 提供毫秒时间戳。 */
object CurrentTimeFunctionRef : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
