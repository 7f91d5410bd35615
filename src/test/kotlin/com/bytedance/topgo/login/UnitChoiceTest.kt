/*
 * Checks choosing an organisational unit before sign-in, against a server with login version v1,
 * unit select type select and two units. Opening the sign-in screen leads to
 * LoginChooseUnitActivity; the test picks the second spinner entry and confirms. It then expects a
 * new LoginV2Activity showing Research and the chooser holding the id u-research. Once sign-in
 * methods have loaded, the new screen must not have started anything else.
 */
package com.bytedance.topgo.login

import android.widget.Spinner
import android.widget.TextView
import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig

/** J06: the company has several organisational units; the user chooses one before signing in. */
@RunWith(RobolectricTestRunner::class)
class UnitChoiceTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        activate(server)
        LoginRoutes.of(server).apply {
            loginVersion = "v1"
            unitSelectType = "select"
            // Keys are unit ids and values the names shown; the test checks both, Research against
            // u-research.
            units["u-sales"] = "Sales"
            units["u-research"] = "Research"
        }
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theChosenUnitIsKeptAndShownOnTheSignInScreen() {
        val login = openSignIn(LOGIN_V2)
        val choose = openNext(login, LoginChooseUnitActivity::class.java)
        val spinner = choose.findViewById<Spinner>(R.id.spinner_unit)
        // Both units have to be listed before position 1 can be selected.
        waitUntil("units listed") { spinner.adapter?.count == 2 }

        spinner.setSelection(1)
        // Checked by name, because index 1 only names a position in the adapter.
        waitUntil("unit selected") { choose.selectedUnit?.name == "Research" }
        choose.tap(R.id.btn_confirm)

        val again = openNext(choose, LoginV2Activity::class.java)
        waitUntil("unit shown") { again.findViewById<TextView>(R.id.tv_unit_name).text.toString() == "Research" }
        assertEquals("u-research", choose.selectedUnit?.unitUnionId)
        // the unit is remembered: the sign-in screen does not ask again
        waitUntil("sign-in methods") { again.authOrders.isNotEmpty() }
        // A null result means the screen loaded its sign-in methods without starting the chooser
        // or any other screen.
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
