/*
 * Builds MainActivity after startSignedIn and a stored full name, waits with idleUntil for the
 * views the server fills, then checks texts, visibility, on-screen bounds and the intents the
 * views start. texts flattens every TextView under a view into one list. row finds the laid-out
 * child of a list that holds a given text. laidOut gives a RecyclerView a fixed 1080 by 4000 px
 * layout so its rows exist to be searched. The apps test also draws the whole window to
 * target/screenshots/home.png, and one test rewrites the server's app list before the activity is
 * built.
 */
package com.bytedance.topgo.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import backend.HomeRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.AboutActivity
import com.bytedance.topgo.activity.AccountSecurityActivity
import com.bytedance.topgo.activity.AuthPermissionActivity
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.activity.AppListActivity
import com.bytedance.topgo.activity.DiagnoseEntryActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.viewmodel.DeviceViewModel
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig
import java.io.File
import java.io.FileOutputStream

/** What a signed-in start's home screen shows and opens: the user, the apps and tools, the drawer menu. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Set in each test by startSignedIn and stopped after every test.
     */
    private lateinit var server: StandInServer

    @After
    fun stop() {
        server.stop()
    }

    private fun open(): MainActivity {
        server = startSignedIn()
        // Stored before the activity is built; the tests expect this name in the drawer and in the
        // welcome line.
        AppConfig.putString("ur_full", "Alice Example")
        return Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    /**
     * Depth-first, so texts come in view-tree order; a view that is neither a TextView nor a
     * ViewGroup adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Without a measure and a layout the list has no child views to click; only rows that fit in
     * the 4000 px height become children.
     */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * Fails the test when no part of the view is visible; otherwise returns its visible rectangle
     * in window coordinates.
     */
    private fun onScreen(view: View): Rect = Rect().also { assertTrue(view.getGlobalVisibleRect(it)) }

    private fun screenshot(activity: Activity, out: File) {
        val root = activity.window.decorView
        // Uses the decor view's current size, so it must run after layout; a zero width or height
        // makes createBitmap throw.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Throws NoSuchElementException when no laid-out child holds the text.
     */
    private fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }

    @Test
    fun theHomeAndTheDrawerShowTheUser() {
        val activity = open()
        // Index 1 is taken as the menu panel, after the main content at index 0.
        val menu = activity.findViewById<DrawerLayout>(R.id.drawer_layout).getChildAt(1)
        // The company name comes from the server, so the test waits for it before reading the
        // other fields.
        idleUntil("company") { menu.findViewById<TextView>(R.id.tv_company).text.isNotEmpty() }
        assertEquals("Example Company", menu.findViewById<TextView>(R.id.tv_company).text.toString())
        assertEquals("Alice Example", menu.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("alice@example.org", menu.findViewById<TextView>(R.id.tv_email).text.toString())
        assertEquals("Hello, Alice Example", activity.findViewById<TextView>(R.id.tv_welcome).text.toString())

        // The copy icon puts the email on the clipboard.
        menu.findViewById<View>(R.id.iv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Reads the first item of the clipboard's primary clip.
        assertEquals("alice@example.org", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun theAppsShowAndShowAllOpensTheAppList() {
        val activity = open()
        val apps = activity.findViewById<RecyclerView>(R.id.rv_apps)
        // Needs both adapter items and laid-out child views, since the cells are read below.
        idleUntil("apps") { (apps.adapter?.itemCount ?: 0) > 0 && apps.childCount > 0 }
        // ViewModelProvider on the activity returns the same activity-scoped instance the screen
        // holds, so its ticket setting can be watched.
        val tickets = ViewModelProvider(activity)[DeviceViewModel::class.java].ticketSettingBean
        idleUntil("ticket setting") { tickets.value != null }
        // No toast was raised while the page loaded.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // on a 360 dp screen, scrolled to the Apps card: the title sits above the grid and each app shows whole
        val card = activity.findViewById<View>(R.id.layout_apps)
        // cards that arrive later move it down: scroll again until the whole card shows
        idleUntil("apps card on screen") {
            // Asks the scroll parents to bring the whole card on screen at once, then idles so the
            // scroll takes effect.
            card.requestRectangleOnScreen(Rect(0, 0, card.width, card.height), true)
            shadowOf(Looper.getMainLooper()).idle()
            // Done when the visible part of the card is as tall as the card itself.
            onScreen(card).height() == card.height
        }
        screenshot(activity, File("target/screenshots/home.png"))
        val title = onScreen(activity.findViewById(R.id.tv_app_title))
        val cells = (0 until apps.childCount).map { apps.getChildAt(it) }
        // The five app names in grid order, one text per cell.
        assertEquals(listOf("Mail", "Calendar", "Code Review", "Build Dashboard", "Expenses"), cells.flatMap { texts(it) })
        cells.forEach {
            val drawn = onScreen(it)
            // Each cell must start at or below the title's bottom, lie inside the card's visible
            // area, and show at its full width and height.
            assertTrue("$drawn below $title, whole in ${onScreen(card)}", drawn.top >= title.bottom && onScreen(card).contains(drawn) && drawn.width() == it.width && drawn.height() == it.height)
        }

        activity.findViewById<View>(R.id.tv_show_all_apps).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AppListActivity::class.java.name, started.component!!.className)
        // The show-all intent carries all five applications as a serializable extra.
        assertEquals(5, (started.getSerializableExtra("app_list") as ApplicationListBean).applications!!.size)

        // A tool of the toolbox opens its feature.
        val tools = activity.findViewById<RecyclerView>(R.id.rv_toolbox)
        idleUntil("tools") { (tools.adapter?.itemCount ?: 0) > 0 }
        // Lays the toolbox out first so its rows exist, then clicks the row that reads "Network
        // diagnosis".
        row(laidOut(tools), "Network diagnosis").performClick()
        val tool = shadowOf(activity).nextStartedActivity
        assertEquals(DiagnoseEntryActivity::class.java.name, tool.component!!.className)
    }

    @Test
    fun theAppsSectionHidesWhenTheUserHasNoPinnedApps() {
        server = startSignedIn()
        val serverApps = HomeRoutes.of(server).apps
        // Rebuilds each app with false as its last argument, which the test treats as not pinned,
        // and swaps the server's list for these before the activity is built.
        val unpinned = serverApps.map { HomeRoutes.App(it.id, it.name, it.link, it.groupId, false) }
        serverApps.clear()
        serverApps.addAll(unpinned)
        AppConfig.putString("ur_full", "Alice Example")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val section = activity.findViewById<View>(R.id.layout_apps)
        // The wait passes once the section is GONE; no other check follows.
        idleUntil("user info") { section.visibility == View.GONE }
    }

    @Test
    fun theDrawerMenuOpensEachFeature() {
        val activity = open()
        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)
        idleUntil("menu") { (menu.adapter?.itemCount ?: 0) > 0 }
        laidOut(menu)
        // The about entry's text has the app name formatted into it, so the expected text is built
        // the same way.
        val about = activity.getString(R.string.home_drawer_menu_item_about, activity.getString(com.umeng.umzid.R.string.app_name))
        val pages = mapOf(
            activity.getString(R.string.home_drawer_menu_item_account) to AccountSecurityActivity::class.java,
            activity.getString(R.string.about_item_feedback) to FeedbackActivity::class.java,
            activity.getString(R.string.authorize_title) to AuthPermissionActivity::class.java,
            about to AboutActivity::class.java,
        )
        for ((text, page) in pages) {
            row(menu, text).performClick()
            // Each click must start the mapped activity; the entry text is used as the failure
            // message.
            assertEquals(text, page.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }

        row(menu, activity.getString(R.string.home_drawer_menu_item_help)).performClick()
        val help = shadowOf(activity).nextStartedActivity
        // Help opens the server's /h5/help/ address, passed in the url extra.
        assertEquals(server.baseUrl() + "/h5/help/", help.getStringExtra("url"))

        row(menu, activity.getString(R.string.home_drawer_menu_item_setting)).performClick()
        // Settings is a navigation destination, not a new activity, so the test waits on the nav
        // controller's current destination.
        idleUntil("settings page") { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_setting }
    }
}
