/*
 * A list row was tapped: its item (MfaTypeAdapter's mfaListener gets the MFA type key).
 */
package unnamed

fun interface ItemClickListener {
    fun onItemClick(item: Any?)
}
