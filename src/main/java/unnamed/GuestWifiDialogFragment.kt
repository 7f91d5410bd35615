/*
 * The visitor authorisation dialog MainActivity shows after a visitor's code was verified. Type 0
 * authorises the token for the account already chosen; type 1 asks for the visitor's mobile (and
 * reason) first (GuestWifiClickListener kind 0 checks and sends it); type 2 lists the user's guest
 * accounts to pick from (GuestWifiAccountAdapter; SwitchClickListener kind 8 sends the choice),
 * with "another visitor" opening the type 1 dialog (GuestWifiConfirmListener).
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.GuestWifiConfirmListener
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.adapter.GuestDialogSpinnerAdapter
import com.bytedance.topgo.activity.adapter.GuestWifiAccountAdapter
import com.bytedance.topgo.view.PhoneInputLayout
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.volcengine.corplink.R

class GuestWifiDialogFragment(val host: FragmentActivity, val type: Int) : DialogFragment(), WifiFragmentHost {
    val logTag = "GuestWifiDialogFragment"
    private var listener: DialogListener? = null
    /** The visitor was let in: closing the dialog is the end of it. */
    var authSuccess = false
    /** Opened from the account list (type 2). */
    var fromChoose = true
    var onCountryCodeClick: ValueCallback<Int>? = null
    var observer: ((Int?) -> Unit)? = null
    /** Shown again when the type 1 dialog it opened closes without an authorisation. */
    var pendingShow = false
    var dismissed = false
    var phoneInputLayout: PhoneInputLayout? = null

    fun getViewModel(): GuestWifiViewModel = ViewModelProvider(host)[GuestWifiViewModel::class.java]

    override fun viewModel(): GuestWifiViewModel = getViewModel()

    fun setOnDialogListener(listener: DialogListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(host).inflate(R.layout.dialog_guest_wifi, null, false)
        val phone = view.findViewById<PhoneInputLayout>(R.id.guest_phone_input)
        val reason = view.findViewById<Spinner>(R.id.guest_reason_spinner)
        val accounts = view.findViewById<RecyclerView>(R.id.guest_account_list)
        val confirm = view.findViewById<Button>(R.id.btn_guest_confirm)
        val other = view.findViewById<TextView>(R.id.tv_guest_other)
        val binding = ItemCountryCodeBinding(view, phone, confirm, reason, 9, false)
        val inputTypes = getViewModel().wifiSetting.value?.guestSetting?.inputTypes.orEmpty()
        phone.visibility = if (type == 1) View.VISIBLE else View.GONE
        reason.visibility = if (type == 1 && inputTypes.contains("reason")) View.VISIBLE else View.GONE
        accounts.visibility = if (type == 2) View.VISIBLE else View.GONE
        other.visibility = if (type == 2) View.VISIBLE else View.GONE
        when (type) {
            1 -> {
                phoneInputLayout = phone
                phone.countryCodeView.visibility = if (getViewModel().canSelectCountryCode()) View.VISIBLE else View.GONE
                phone.countryCodeView.setOnClickListener { onCountryCodeClick?.onResult(0); observer?.invoke(0) }
                phone.phoneChangeListener = ValueCallback { MultiCallback(0, this, binding).onResult(it) }
                val spinnerAdapter = GuestDialogSpinnerAdapter(host, resources.getTextArray(R.array.guest_wifi_reasons))
                reason.adapter = spinnerAdapter
                setButtonEnabled(host, confirm, false)
                confirm.setOnClickListener(GuestWifiClickListener(this, binding, reason.visibility == View.VISIBLE, spinnerAdapter))
            }
            2 -> {
                val accountAdapter = GuestWifiAccountAdapter(getViewModel().tokenVerifyResult.value?.accounts.orEmpty())
                accounts.layoutManager = LinearLayoutManager(host)
                accounts.adapter = accountAdapter
                confirm.setOnClickListener(SwitchClickListener(8, MfaOtpBinding(accounts), this))
                other.setOnClickListener { (host as? MainActivity)?.let { GuestWifiConfirmListener(this, it).onDialogClick() } ?: listener?.onDialogClick() }
            }
            else -> confirm.setOnClickListener {
                getViewModel().authToken(getViewModel().token, getViewModel().selectedGuestAccount)
            }
        }
        return Dialog(host).apply { setContentView(view) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissed = authSuccess
        listener?.onDismiss(type)
    }

    companion object {
        @JvmStatic
        fun setButtonEnabled(host: Any?, button: Button, enabled: Boolean) {
            button.isEnabled = enabled
            button.alpha = if (enabled) 1f else 0.5f
        }
    }
}
