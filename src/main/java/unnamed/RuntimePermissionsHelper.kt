/** Small view helpers: hideKeyboard closes the soft keyboard the view's window shows. */
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object RuntimePermissionsHelper {
    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
