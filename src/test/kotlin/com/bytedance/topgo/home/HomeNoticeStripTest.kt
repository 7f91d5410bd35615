/*
 * Drives a HomeNotifyInfoLayout that is the content of a bare Activity, feeding it notices, a
 * stored kick-out event or a stored Wi-Fi setting, and reads back which child views are visible.
 * Each test writes its inputs into key-value stores (the "vpn_config" MMKV store, the tips-event
 * store, AppConfig, CertPreferenceStore) before calling the strip. The @After step removes those
 * keys, so one test's switch, setting or certificate does not reach the next. Clicks on the
 * strip's action views are checked through the activity's next started intent or a recorded
 * listener callback.
 */
package com.bytedance.topgo.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.bean.WsNotifyMsgBean
import com.bytedance.topgo.widget.HomeNotifyInfoLayout
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.VpnTipEventKV
import unnamed.AppConfig
import unnamed.CertPreferenceStore
import unnamed.ValueCallback
import com.bytedance.topgo.bean.WifiSettingBean

/** The home notice strip: a pushed notice with its action, and the server's kick-out bar. */
@RunWith(RobolectricTestRunner::class)
class HomeNoticeStripTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own set-up
     * Activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun forgetTipsSwitch() {
        // Removes the tips switch that the kick-out test turns on, so it does not carry into later
        // tests.
        MMKV.mmkvWithID("vpn_config").removeValueForKey("vpn_tips_enable")
        AppConfig.remove("guest_wifi_setting")
        // Clears both the stored certificate and the configured flag that the Wi-Fi prompt test
        // writes, so the next run starts with neither.
        CertPreferenceStore().let { it.preferences.removeValueForKey(it.pk12Key); it.preferences.removeValueForKey(it.configSuccessKey) }
    }

    /**
     * Built from an empty attribute set and made the activity's content view, so clicks inside it
     * start activities from that activity and shadowOf(activity) sees them.
     */
    private fun strip(): HomeNotifyInfoLayout =
        HomeNotifyInfoLayout(activity, Robolectric.buildAttributeSet().build()).also { activity.setContentView(it) }

    @Test
    fun aPushedNoticeShowsAndItsActionOpensItsLink() {
        val strip = strip()
        val notice = WsNotifyMsgBean().apply {
            // A notice with both a link and a link title; the test expects the action view to show
            // and the link to open in CommonWebviewActivity.
            id = "n1"; type = "notice"; content = "Maintenance tonight"; link = "https://intranet.example/notice"; linkTitle = "Details"
        }
        strip.updateNotifyInfos(arrayListOf(notice))
        assertEquals("Maintenance tonight", strip.findViewById<TextView>(R.id.tv_content).text.toString())
        val action = strip.findViewById<TextView>(R.id.tv_perform)
        assertEquals(View.VISIBLE, action.visibility)
        // While a notice is shown the banner is hidden; the end of the test checks the reverse.
        assertEquals(View.GONE, strip.findViewById<View>(R.id.layout_banner).visibility)

        action.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CommonWebviewActivity::class.java.name, opened.component!!.className)
        // startsWith rather than equals, so the check still passes if more text is added after the
        // link.
        assertTrue(opened.getStringExtra("url")!!.startsWith("https://intranet.example/notice"))

        // With no notice left the banner takes the strip again.
        strip.updateNotifyInfos(arrayListOf())
        assertEquals(View.VISIBLE, strip.findViewById<View>(R.id.layout_banner).visibility)
        assertEquals(View.GONE, strip.findViewById<View>(R.id.tv_content).visibility)
    }

    @Test
    fun theKickOutBarShowsOnlyWithTheVpnOffAndClosingItForgetsTheEvent() {
        // The assertions below depend on this switch being on; forgetTipsSwitch removes it
        // afterwards.
        MMKV.mmkvWithID("vpn_config").encode("vpn_tips_enable", true)
        val events = VpnTipEventKV().mmkv
        // A JSON event with the kick-out type and the current time as its timestamp, stored under
        // "vpn_tips_event".
        val kickOut = "{\"type\":\"kick_out_by_server\",\"timestamp\":${System.currentTimeMillis()}}"
        val strip = strip()
        val bar = strip.findViewById<ConstraintLayout>(R.id.layout_vpn_event)

        // With the VPN on the event is taken but not shown.
        events.encode("vpn_tips_event", kickOut)
        // With true (VPN on) the event is taken: the bar stays hidden and the stored value reads
        // back empty, so it has to be written again before the next call.
        strip.performVpnKickOutEvent(true)
        assertEquals(View.GONE, bar.visibility)
        assertEquals("", events.decodeString("vpn_tips_event", ""))

        events.encode("vpn_tips_event", kickOut)
        strip.performVpnKickOutEvent(false)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(
            activity.getString(R.string.vpn_tips_desc_kick_out),
            strip.findViewById<TextView>(R.id.tv_vpn_event_desc).text.toString()
        )
        // The kick-out bar and the notice area show one at a time.
        assertEquals(View.GONE, strip.findViewById<View>(R.id.layout_notify).visibility)

        strip.findViewById<View>(R.id.iv_vpn_event_close).performClick()
        assertEquals(View.GONE, bar.visibility)
        assertEquals(View.VISIBLE, strip.findViewById<View>(R.id.layout_notify).visibility)
        // The close removed the event, so a further call finds nothing to show.
        strip.performVpnKickOutEvent(false)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun withNoNoticeTheWifiCertificatePromptShowsUntilTheCertificateIsConfigured() {
        // One SSID named Corp, status 0 and "eap-tls" as the only auth type, stored under the
        // "guest_wifi_setting" key.
        val setting = WifiSettingBean().apply {
            employeeSetting = WifiSettingBean.EmployeeSetting().apply {
                status = 0
                supportAuthTypes = listOf("eap-tls")
                ssidList = listOf(WifiSettingBean.EmployeeSetting.SSID().apply { name = "Corp" })
            }
        }
        AppConfig.putObject(setting, "guest_wifi_setting")
        val store = CertPreferenceStore()
        // A certificate is stored under the pk12 key but the configured flag is not set; the
        // configure action is expected only in this state.
        store.preferences.encode(store.pk12Key, "cGsxMg==")
        val strip = strip()
        val installs = ArrayList<Any?>()
        // Records each value the install listener receives, so the click below can be counted.
        strip.setOnInstallCertListener(ValueCallback { installs.add(it) })

        // With null notices the strip falls back to the Wi-Fi certificate prompt.
        strip.updateNotifyInfos(null)
        assertEquals(activity.getString(R.string.wifi_home_banner_content), strip.findViewById<TextView>(R.id.tv_content).text.toString())
        val configure = strip.findViewById<TextView>(R.id.tv_perform)
        assertEquals(activity.getString(R.string.wifi_cert_config), configure.text.toString())
        configure.performClick()
        // One click gives exactly one callback.
        assertEquals(1, installs.size)

        // Once the certificate is marked configured, the action hides and the banner returns.
        store.setConfigSuccess(true)
        strip.updateNotifyInfos(null)
        assertEquals(View.GONE, strip.findViewById<View>(R.id.tv_perform).visibility)
        assertEquals(View.VISIBLE, strip.findViewById<View>(R.id.layout_banner).visibility)
    }
}
