/*
 * Builds a text with tappable coloured links: each addLink finds its label in the text (or adds it
 * after a space when the text lacks it) and makes that range run the listener. into() puts the
 * result in a TextView and lets it take the taps.
 */
package unnamed

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class SpanTextBuilder private constructor(text: String?) {
    private val builder = SpannableStringBuilder(text ?: "")
    var style: SpanStyle? = null

    fun addLink(color: Int, listener: View.OnClickListener, label: String?): SpanTextBuilder {
        if (label.isNullOrEmpty()) return this
        var start = builder.indexOf(label)
        if (start < 0) {
            if (builder.isNotEmpty()) builder.append(' ')
            start = builder.length
            builder.append(label)
        }
        val underline = style?.underline ?: true
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = underline
            }
        }, start, start + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun into(view: TextView) {
        view.text = builder
        view.movementMethod = LinkMovementMethod.getInstance()
        view.highlightColor = 0
    }

    companion object {
        @JvmStatic
        fun of(text: String?): SpanTextBuilder = SpanTextBuilder(text)
    }
}
