/*
 * Checks that a visitor's code, once verified through GuestWifiViewModel, is authorised on the
 * server under the signed-in user after the visitor dialog is filled in. The view model and the
 * dialog share one plain FragmentActivity host. The test verifies the token first, then types a
 * mobile number, waits for the confirm button to enable and polls the server's authorised map.
 */
package com.bytedance.topgo.wifi

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.StandInServer
import backend.WifiRoutes
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.GuestWifiDialogFragment

/** A visitor's verified code is authorised from the visitor dialog with the visitor's mobile number. */
@RunWith(RobolectricTestRunner::class)
class GuestVisitorAuthTest {
    private lateinit var server: StandInServer

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Depth-first search that returns the first EditText in the view or its descendants, or null
     * if there is none. The phone input id can point at a container, and the field inside it is
     * found this way.
     */
    private fun editTextIn(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editTextIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theVisitorsCodeIsAuthorisedWithTheirMobile() {
        server = startSignedIn()
        val wifi = WifiRoutes.of(server)
        val token = wifi.newToken(1)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Scoped to host, the same activity the dialog is shown on.
        val viewModel = ViewModelProvider(host)[GuestWifiViewModel::class.java]
        viewModel.verifyToken(token)
        idleUntil("code verified") { viewModel.tokenVerifyResult.value != null }

        val dialog = GuestWifiDialogFragment(host, 1)
        dialog.show(host.supportFragmentManager, "GuestWifiInput")
        idleUntil("visitor dialog") { dialog.dialog?.isShowing == true }
        val window = dialog.dialog!!
        editTextIn(window.findViewById(R.id.guest_phone_input))!!.setText("13800000000")
        val confirm = window.findViewById<Button>(R.id.btn_guest_confirm)
        // Polled after setText, because confirm only becomes enabled once the input is accepted.
        idleUntil("confirm enabled") { confirm.isEnabled }
        confirm.performClick()
        idleUntil("visitor authorised") { wifi.authorised[token] != null }
        // The server maps the token to the user who authorised it.
        assertEquals("alice", wifi.authorised[token])
    }
}
