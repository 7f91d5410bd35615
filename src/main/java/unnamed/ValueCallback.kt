/*
 * The app's one-value callback (results of saves, VPN switches, dialogs and clicks). Consumer2
 * (accept) callers point here.
 */
package unnamed

fun interface ValueCallback<in T> {
    fun onResult(result: T)
}
