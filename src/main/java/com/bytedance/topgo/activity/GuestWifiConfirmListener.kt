/*
 * Chains two guest Wi-Fi dialogs. The confirm handler builds the input dialog (type 1), stores it
 * on the activity and shows it. The input dialog's dismiss callback then decides whether the first
 * dialog reappears or closes.
 */
package com.bytedance.topgo.activity

import unnamed.DialogListener
import unnamed.GuestWifiDialogFragment

// region DialogClickHandlers
/**
 * Listener of the guest Wi-Fi dialog.
 * On confirm it hides that dialog and opens the guest Wi-Fi input dialog on top of it.
 * */
 internal class GuestWifiConfirmListener(
    private val thisApply: GuestWifiDialogFragment,
    private val activity: MainActivity
 ) : DialogListener {
        override fun onDialogClick() {
            // Hide rather than dismiss, so this dialog can be shown again once the input dialog closes.
            thisApply.dialog?.hide()
            // The new dialog is stored in activity.guestInputDialog and flagged pendingShow before
            // it is shown. Its observer opens the country code picker whatever index it receives.
            activity.guestInputDialog = GuestWifiDialogFragment(
                activity,
                1
            ).apply {
                observer = { index -> jumpChooseCountryCode(this@GuestWifiConfirmListener.activity, index) }
                pendingShow = true
            }
            activity.guestInputDialog?.let { dialog ->
                dialog.setOnDialogListener(object : DialogListener {
                    override fun onDialogClick() {}

                    override fun onDismiss(type: Int) {
                        // Show this dialog again while the input is still pending,
                        // or dismiss it once the input dialog is marked dismissed.
                        if (type == 1 && dialog.pendingShow && !dialog.dismissed) {
                            thisApply.getDialog()?.show()
                            return
                        }
                        if (dialog.dismissed) {
                            thisApply.dismiss()
                        }
                    }
                })
                dialog.show(
                    activity.supportFragmentManager,
                    "GuestWifiInput"
                )
            }
        }

        /**
         * Dismissal of the first dialog itself needs no handling here.
         */
        override fun onDismiss(type: Int) {
        }

        companion object {
            /**
             * Forwards to MainActivity.jumpChooseCountryCode whatever the index is.
             */
            fun jumpChooseCountryCode(
                activity: MainActivity,
                index: Int?
            ) {
                activity.jumpChooseCountryCode()
            }
        }
 }
// endregion
