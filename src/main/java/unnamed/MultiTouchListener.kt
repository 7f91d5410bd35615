/*
 * A touch listener whose behavior is chosen by kind. For kind 0, target is a holder of a
 * RecyclerView, and the listener sets whether the parent may intercept touches. For any other
 * kind, events go to a GestureDetector target while the touched view is checked.
 */
package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable


class MultiTouchListener(
    private val target: Any,
    private val kind: Int,
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val binding = target as LayoutBottomSheetBinding
                val recycler = binding.listEmailSuffix
                // Let the parent intercept touches only while the list is at its top.
                if (!recycler.canScrollVertically(-1)) {
                    recycler.requestDisallowInterceptTouchEvent(false)
                } else {
                    recycler.requestDisallowInterceptTouchEvent(true)
                }
                // Returning false leaves the event unconsumed, so the view still handles it
                // itself.
                return false
            }
            else -> return if ((view as Checkable).isChecked) {
                (target as GestureDetector).onTouchEvent(event)
            } else {
                // When the view is unchecked, the gesture detector is bypassed and the event is
                // left unconsumed.
                false
            }
        }
    }
}
