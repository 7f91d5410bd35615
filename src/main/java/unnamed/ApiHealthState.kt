/*
 * Whether the company server's API answered in the current diagnosis: DiagnoseManager sets it
 * after the API check, and the TGW check fails at once without it.
 */
package unnamed

object ApiHealthState {
    @JvmField
    @Volatile
    var apiOk: Boolean = true
}
