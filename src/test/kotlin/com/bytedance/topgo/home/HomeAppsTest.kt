package com.bytedance.topgo.home

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInServer
import com.bytedance.topgo.activity.AppListActivity
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.google.gson.reflect.TypeToken
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.HashUtils
import java.util.Locale

/** The all-apps page lists the company's apps by group, and its search finds, opens and remembers an app. */
@RunWith(RobolectricTestRunner::class)
class HomeAppsTest {
    private lateinit var server: StandInServer

    @After
    fun stop() {
        server.stop()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the all-apps page and lays out its list once it holds the given number of rows. */
    private fun allAppsShown(what: String, rows: Int): Pair<AppListActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(AppListActivity::class.java).setup().visible().get()
        val apps = activity.findViewById<RecyclerView>(R.id.rv_apps)
        idleUntil(what) { (apps.adapter?.itemCount ?: 0) == rows }
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        apps.layout(0, 0, 1080, 20000)
        return activity to apps
    }

    @Test
    fun allAppsAreGroupedAndSearchOpensAndRemembersTheApp() {
        server = startSignedIn()
        // Search header, the pinned apps, Office, Engineering, and the apps of no group (a list cached
        // by an earlier start may show first).
        val (activity, apps) = allAppsShown("app groups", 5)
        val shown = texts(apps)
        assertTrue(shown.toString(), shown.containsAll(listOf("Office", "Engineering", "Calendar", "Build Dashboard", "Expenses")))

        // The header opens the search; a keyword asks the server and shows what it found.
        apps.getChildAt(0).performClick()
        idleUntil("search page") { activity.findViewById<EditText>(R.id.et_search) != null }
        activity.findViewById<EditText>(R.id.et_search).setText("exp")
        val results = activity.findViewById<RecyclerView>(R.id.rv_search_result)
        idleUntil("search results") { (results.adapter?.itemCount ?: 0) > 0 }
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 1080, 2000)
        assertEquals(listOf("Expenses"), texts(results))

        // Opening the found app starts its page and puts it first in the recently opened list.
        results.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertTrue(started != null)
        val key = HashUtils.getStringMd5("app_list_search_cache").lowercase(Locale.ROOT)
        val history = AppConfig.getObject<ArrayList<LabInfoBean>>(key, object : TypeToken<ArrayList<LabInfoBean>>() {}.type)
        assertEquals("Expenses", history!!.first().name)
    }

    @Test
    fun theAppsAreListedWhenTheirGroupsCannotBeLoaded() {
        server = startSignedIn()
        server.route("GET", "/api/apps/group") { _ -> StandInServer.Status(503) }
        // Search header, the pinned apps, and every other app under the default group.
        val apps = allAppsShown("the apps", 3).second
        val shown = texts(apps)
        assertTrue(shown.toString(), shown.containsAll(listOf("Calendar", "Build Dashboard", "Expenses")))
    }
}
