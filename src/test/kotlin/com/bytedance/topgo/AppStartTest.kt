package com.bytedance.topgo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.topgo.activity.ActivateActivity
import com.bytedance.topgo.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as the launcher does: the real TopGoApplication, then the launcher activity and
 * whatever screen it opens. Prints the texts of the screen it ends on and saves a screenshot of it
 * to target/screenshots/start.png (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @Test
    fun launcherStartsTheApplicationAndShowsTheFirstScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            assertSame(app, TopGoApplication.instance)
            val screen = firstScreen(controller.get())
            val texts = texts(screen.window.decorView)
            println("Screen: ${screen.javaClass.name}")
            texts.forEach { println("  $it") }
            screenshot(screen, File("target/screenshots/start.png"))
            // a fresh install has no company server yet: the app asks for the activation first
            assertEquals(ActivateActivity::class.java, screen.javaClass)
            assertTrue(texts.toString(), texts.contains(app.getString(com.volcengine.corplink.R.string.activate_title)))
        }
    }

    /** The activity that the launcher activity opened, or the launcher activity itself. */
    private fun firstScreen(launcher: Activity): Activity {
        val next = shadowOf(launcher).nextStartedActivity ?: return launcher
        val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(activity: Activity, out: File) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
