package unnamed

/** Told when a CustomSpinner's list opens and closes. */
interface SpinnerEventsListener {
    fun onSpinnerOpened()
    fun onSpinnerClosed()
}
