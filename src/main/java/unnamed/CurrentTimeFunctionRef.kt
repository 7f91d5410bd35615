/*
 * The wall clock as a function (milliseconds since the epoch): the clock of the registration
 * manager and of the recovery freshness check.
 */
package unnamed

class CurrentTimeFunctionRef : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
