/*
 * Movement method for texts with links in them (the agreement rows): a tap on a link runs the
 * link's span; the text itself neither scrolls nor keeps a selection.
 */
package unnamed

import android.text.method.LinkMovementMethod

class ClickableMovement private constructor() : LinkMovementMethod() {
    companion object {
        private val INSTANCE = ClickableMovement()

        @JvmStatic
        fun getInstance(): ClickableMovement = INSTANCE
    }
}
