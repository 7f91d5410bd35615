/*
 * A drop-down that tells its spinnerEventsListener when its list opens and when it closes (the
 * list adapters draw their rows differently while it is open).
 */
package com.bytedance.topgo.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner
import unnamed.SpinnerEventsListener

class CustomSpinner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.spinnerStyle,
) : AppCompatSpinner(context, attrs, defStyleAttr) {
    @set:JvmName("assignSpinnerEventsListener")
    var spinnerEventsListener: SpinnerEventsListener? = null

    fun setSpinnerEventsListener(listener: SpinnerEventsListener?) {
        spinnerEventsListener = listener
    }
    private var openInitiated = false

    override fun performClick(): Boolean {
        openInitiated = true
        spinnerEventsListener?.onSpinnerOpened()
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The list is a popup window: the spinner's window gets its focus back when it closes.
        if (openInitiated && hasWindowFocus) {
            openInitiated = false
            spinnerEventsListener?.onSpinnerClosed()
        }
    }
}
