package com.bytedance.topgo.wifi

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import backend.StandInServer
import backend.WifiRoutes
import com.bytedance.topgo.activity.GuestWifiApplyActivity
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Guest Wi-Fi from just behind its licence check (DeepLinkRouter, which checks it, is not in the
 * build yet; the stand-in's guest licence is never active): the empty page creates the user's own
 * guest account, and a visitor's application shows up in the records.
 */
@RunWith(RobolectricTestRunner::class)
class GuestWifiTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun openGuestWifi(): Pair<GuestWifiApplyActivity, GuestWifiViewModel> {
        val screen = Robolectric.buildActivity(GuestWifiApplyActivity::class.java).setup().get()
        idleUntil("guest page") { screen.supportFragmentManager.findFragmentById(R.id.guest_wifi_container)?.view != null }
        return screen to ViewModelProvider(screen)[GuestWifiViewModel::class.java]
    }

    @Test
    fun theEmptyPageCreatesTheUsersOwnGuestAccount() {
        val (screen, vm) = openGuestWifi()
        val page = screen.supportFragmentManager.findFragmentById(R.id.guest_wifi_container) as GuestWifiNoInfoFragment
        assertEquals("Example-Guest", page.requireView().findViewById<TextView>(R.id.tv_guest_wifi_name).text.toString())

        page.requireView().findViewById<View>(R.id.tv_guest_second_action).performClick()
        idleUntil("own account") { vm.mApplyResult.value != null }
        val created = WifiRoutes.of(server).guests.single()
        assertEquals(created.account, vm.mApplyResult.value!!.account)
        assertEquals(created.password, vm.mApplyResult.value!!.password)
        assertNull(created.mobile)
    }

    @Test
    fun aVisitorsApplicationIsListedInTheRecords() {
        val (_, vm) = openGuestWifi()
        val endAt = System.currentTimeMillis() / 1000 + 4 * 3600
        vm.applyGuestWifi("+86 13800000001", endAt, 1, 1)
        idleUntil("visitor account") { vm.mApplyResult.value != null }
        vm.getRcords(20, 0)
        idleUntil("records") { vm.mRecords.value != null }
        val record = vm.mRecords.value!!.items.single()
        assertEquals("+86 13800000001", record.mobile)
        assertEquals(vm.mApplyResult.value!!.account, record.account)
        assertEquals(endAt, record.expiration)
    }
}
