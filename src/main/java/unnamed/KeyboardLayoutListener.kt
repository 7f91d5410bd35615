/*
 * Watches a window's layout for the soft keyboard: on each layout pass it measures the visible
 * frame of decorView (into rect) and, when the keyboard appears or goes (it covers more than a
 * sixth of the root), calls onChange(keyboard height, shown).
 */
package unnamed

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardLayoutListener(
    private val activity: Activity,
    private val decorView: View,
    private val rect: Rect,
    private val onChange: (Int, Boolean) -> Unit,
) : ViewTreeObserver.OnGlobalLayoutListener {
    private var shown = false

    override fun onGlobalLayout() {
        if (activity.isFinishing) return
        decorView.getWindowVisibleDisplayFrame(rect)
        val rootHeight = decorView.rootView.height
        val keyboardHeight = rootHeight - rect.bottom
        val nowShown = rootHeight > 0 && keyboardHeight > rootHeight / 6
        if (nowShown != shown) {
            shown = nowShown
            onChange(if (nowShown) keyboardHeight else 0, nowShown)
        }
    }
}
