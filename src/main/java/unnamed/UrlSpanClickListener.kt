/*
 * Link in a text (agreement rows, Wi-Fi hints, notices) that opens its address when tapped. The
 * owner is the view or screen the text belongs to and kind says which one (0 employee Wi-Fi page,
 * 1 notice strip, 3 agreement rows); each opens the address the same way, in the browser.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View

class UrlSpanClickListener(val owner: Any?, val span: URLSpan, val kind: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        val url = span.url
        if (TextUtils.isEmpty(url)) return
        try {
            widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("UrlSpanClickListener", "no app opens $url", e)
        }
    }
}
