/*
 * Opens About for a signed-in user and checks its header and rows. rowWith and texts search the
 * laid-out list for a row that contains a given text, gathering TextView text through nested
 * ViewGroups. The list is measured and laid out by hand because a RecyclerView makes no child
 * views before layout. Clicking the feedback row must start the feedback screen. Clicking the SDK
 * row must start the web view with the SDK url and the row's title.
 */
package com.bytedance.topgo.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInServer
import com.bytedance.topgo.activity.AboutActivity
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** About lists its rows under the app's name and version, and each row opens its page. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * Assigned inside the test itself; stop() reads it, so every test has to start the server.
     */
    private lateinit var server: StandInServer

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Searches only the rows that are laid out now; a row that is not laid out is not found and
     * gives null.
     */
    private fun rowWith(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }

    /**
     * Walks depth-first in child order; views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aboutRowsOpenFeedbackAndTheirWebPages() {
        server = startSignedIn()
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_about)
        // Waits for at least five rows, since the rows arrive only after the looper has run.
        idleUntil("about rows") { (list.adapter?.itemCount ?: 0) >= 5 }
        // EXACTLY specs fix the list at 1080x4000, so the rows are created as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // the app's name and the version the manifest gives
        assertEquals(activity.getString(R.string.app_name) + " v1.0.0", activity.findViewById<TextView>(R.id.tv_app).text.toString())

        rowWith(list, activity.getString(R.string.about_item_feedback))!!.performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        rowWith(list, activity.getString(R.string.about_item_sdk))!!.performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(CommonWebviewActivity::class.java.name, web.component!!.className)
        // Only the start of the url is compared, so anything added after the configured address is
        // accepted.
        assertTrue(web.getStringExtra("url")!!.startsWith(activity.getString(R.string.about_sdk_url)))
        assertEquals(activity.getString(R.string.about_item_sdk), web.getStringExtra("title"))
    }
}
