/*
 * Opens the home screen for a signed-in user and drives the agreement re-sign dialog it shows. The
 * test reads the dialog message as a Spanned and checks that it names the two agreements. It also
 * checks that each link's page, fetched over the network, contains that agreement's name. After
 * the positive button is tapped and the dialog closes, a new AgreementViewmodel asks the server
 * again and must get an empty list. The home controller is kept in a field so stop() can take it
 * through pause, stop and destroy before the server stops.
 */
package com.bytedance.topgo.home

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.StandInServer
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The home screen's re-sign step: the dialog names the agreements the user has left to sign, agreeing signs them, and then none are left. */
@RunWith(RobolectricTestRunner::class)
class AgreementResignTest {
    private lateinit var server: StandInServer
    private lateinit var home: ActivityController<MainActivity>

    @After
    fun stop() {
        home.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun signingTheListedAgreementsLeavesNoneToSign() {
        server = startSignedIn()
        home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()

        var dialog: AlertDialog? = null
        // The latest dialog may be of another kind or not yet shown, so the wait uses a safe cast
        // and requires isShowing.
        idleUntil("re-sign dialog") { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text as Spanned
        assertTrue(message.toString(), message.startsWith("Please read and agree to User Agreement、Privacy Policy."))
        // each name links to its page on the company server
        val links = message.getSpans(0, message.length, URLSpan::class.java)
        // Each span covers one agreement name, in message order.
        assertEquals(listOf("User Agreement", "Privacy Policy"), links.map { message.substring(message.getSpanStart(it), message.getSpanEnd(it)) })
        // URL.readText fetches each linked page directly, and the page must contain the name its
        // link covers.
        links.forEach { assertTrue(URL(it.url).readText().contains(message.substring(message.getSpanStart(it), message.getSpanEnd(it)))) }

        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("signed") { !dialog!!.isShowing }

        // A new view model sends its own request, so the empty list comes from the server and not
        // from the dialog's state.
        val viewModel = AgreementViewmodel(RuntimeEnvironment.getApplication())
        viewModel.getSignAgreementList()
        idleUntil("sign list again") { viewModel.signAgreementInfo.value != null }
        assertEquals(0, viewModel.signAgreementInfo.value!!.agreementList!!.size)
    }
}
