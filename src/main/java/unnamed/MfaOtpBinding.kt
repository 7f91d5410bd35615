/*
 * A list binding R8 merged under this name: the guest Wi-Fi choose dialog's account list (read by
 * SwitchClickListener kind 8), and an OTP code field (ClickDispatcher kind 5 clears inputView).
 * Other users add their fields beside these.
 */
package unnamed

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView

class MfaOtpBinding private constructor(private val list: RecyclerView?, @JvmField val inputView: Any?) {
    constructor(recyclerView: RecyclerView) : this(recyclerView, null)

    /** The OTP code field role. */
    constructor(inputView: EditText, kind: Int) : this(null, inputView)

    val recyclerView: RecyclerView get() = list!!
}
