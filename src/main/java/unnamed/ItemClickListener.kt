/*
 * Told which row of a list was clicked: MfaTypeAdapter.mfaListener gets the MFA type key of the row
 * (SwitchClickListener 22).
 */
package unnamed

fun interface ItemClickListener {
    fun accept(item: Any?)
}
