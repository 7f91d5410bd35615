/*
 * Drives the Wi-Fi SSID bottom sheet for a fragment, with kind selecting the action. Kind 0 builds
 * the sheet's view binding and dialog on first use only, then on every click refills the list from
 * BaseFragment.wifiSsidList with an adapter that marks the fragment's current SSID, and shows the
 * dialog. Kind 1 is attached to the sheet's own button and dismisses that dialog. The dialog and
 * binding are kept on the fragment, so both kinds share that state.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.activity.adapter.WifiSsidBottomSheetAdapter
import com.volcengine.corplink.R

class WifiSsidDialogClickListener(
    private val owner: BaseFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val fragment = owner
                // The null check makes the inflate and wiring happen only once, and later clicks
                // reuse the stored dialog and binding.
                if (fragment.bottomSheetDialog == null) {
                    val bindingRoot = LayoutInflater.from(fragment.activity)
                        .inflate(R.layout.layout_bottom_sheet, null, false)
                    // Every child view of the bottom sheet layout is required
                    val button = ViewBindings.findChildViewById<Button>(bindingRoot, R.id.btn_login_bottom_sheet)
                        ?: throw NullPointerException(
                            "Missing required view with ID: " +
                                bindingRoot.resources.getResourceName(R.id.btn_login_bottom_sheet)
                        )
                    val emailSuffixList = ViewBindings.findChildViewById<RecyclerView>(bindingRoot, R.id.list_email_suffix)
                        ?: throw NullPointerException(
                            "Missing required view with ID: " +
                                bindingRoot.resources.getResourceName(R.id.list_email_suffix)
                        )
                    // This view is looked up only to require that it exists, and it is not kept in
                    // the binding.
                    ViewBindings.findChildViewById<LinearLayout>(bindingRoot, R.id.ll_login_bottom_sheet)
                        ?: throw NullPointerException(
                            "Missing required view with ID: " +
                                bindingRoot.resources.getResourceName(R.id.ll_login_bottom_sheet)
                        )
                    val layout = bindingRoot as ConstraintLayout
                    val binding = LayoutBottomSheetBinding(layout, button, emailSuffixList)
                    fragment.bottomSheetBinding = binding

                    // With no activity the dialog stays null, so the later show call does nothing.
                    fragment.bottomSheetDialog = fragment.activity?.let {
                        DialogView(it)
                    }?.apply {
                            setCanceledOnTouchOutside(true)
                            setCancelable(true)
                            setContentView(layout)
                        }
                    (layout.parent as ViewGroup)
                        .setBackgroundResource(android.R.color.transparent)

                    button.setOnClickListener(WifiSsidDialogClickListener(fragment, 1))
                    emailSuffixList.setOnTouchListener(MultiTouchListener(binding, 0))
                }
                // The adapter is rebuilt on every show so the list and the current SSID mark are
                // fresh. When wifiSsidList returns null the adapter is null, and the list is left
                // without one.
                val list = BaseFragment.wifiSsidList()
                val adapter = list?.let { WifiSsidBottomSheetAdapter(it) }
                adapter?.updateCurrentSsid(fragment.currentSsid)

                // Item clicks go to a DispatchConsumer over the fragment with kind 2.
                adapter?.setOnItemClickListener(DispatchConsumer(fragment, 2))

                fragment.bottomSheetBinding?.let {
                    val recyclerView = it.listEmailSuffix
                    recyclerView.layoutManager = LinearLayoutManager(fragment.activity)
                    recyclerView.adapter = adapter
                }
                fragment.bottomSheetDialog?.show()
            }
            else -> {
                owner.bottomSheetDialog?.dismiss()
            }
        }
    }
}
