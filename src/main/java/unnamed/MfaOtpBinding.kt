/*
 * A list binding R8 merged under this name: the guest Wi-Fi choose dialog's account list (read by
 * SwitchClickListener kind 8). Other users add their fields beside this one.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

class MfaOtpBinding(val recyclerView: RecyclerView)
