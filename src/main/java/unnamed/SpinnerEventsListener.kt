/*
 * Told when a CustomSpinner's drop-down list opens and closes.
 */
package unnamed

interface SpinnerEventsListener {
    fun onSpinnerOpened()

    fun onSpinnerClosed()
}
