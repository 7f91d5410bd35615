/*
 * Switches of the app's event log: isLogEnabled turns on the formatted debug output (off).
 */
package unnamed

object AppLog {
    @JvmField
    var isLogEnabled: Boolean = false
}
