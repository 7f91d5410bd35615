/*
 * The employee Wi-Fi certificate page's busy overlay: a spinner and a line of text over the page
 * while the certificate is requested; dismiss hides it.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class CertProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val message = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        isClickable = true
        addView(ProgressBar(context))
        message.setTextColor(Color.WHITE)
        addView(message)
    }

    fun show(text: CharSequence?) {
        message.text = text
        visibility = VISIBLE
    }

    fun dismiss() {
        visibility = GONE
    }
}
