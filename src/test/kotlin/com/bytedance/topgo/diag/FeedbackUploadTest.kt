package com.bytedance.topgo.diag

import android.view.View
import android.widget.Button
import android.widget.EditText
import backend.DiagRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.DiagnoseAdvancedActivity
import com.bytedance.topgo.activity.FeedbackActivity
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Feedback from the feedback screen (FeedbackActivity -> FeedbackViewModel): the text, its category
 * and the zipped logs reach the stand-in and the screen closes; an empty text is refused on the spot.
 * The advanced check's upload (DiagnoseAdvancedActivity) carries the address and the description.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackUploadTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInSession.start()
        // Written before any screen starts, so the upload has a non-empty log to zip.
        StandInSession.writeLogFile(RuntimeEnvironment.getApplication(), "dns lookup timed out")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theTextAndTheLogsAreUploadedAndTheScreenCloses() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The leading spaces and the trailing space and newline show that the text is trimmed
        // before it is sent.
        activity.findViewById<EditText>(R.id.feedback_content_et_id).setText("  wiki does not open \n")
        activity.findViewById<Button>(R.id.feeback_submit_btn_id).performClick()

        val feedbacks = DiagRoutes.of(server).feedbacks
        // Waits for both the recorded upload and the screen finishing, since either may happen
        // first.
        StandInSession.awaitMain("the feedback upload") { feedbacks.isNotEmpty() && activity.isFinishing }
        val sent = feedbacks.single()
        assertEquals(StandInSession.USER, sent.user)
        assertEquals("wiki does not open", sent.parts["feedback"])
        // The feedback_source part must be 3 for this screen; the safe-mode report sends 4.
        assertEquals("3", sent.parts["feedback_source"])
        assertTrue("${sent.fileName} ${sent.fileSize}", sent.fileName!!.endsWith(".zip") && sent.fileSize > 0)
    }

    @Test
    fun anEmptyTextIsRefusedWithTheAppsMessage() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Only whitespace, which trims to nothing.
        activity.findViewById<EditText>(R.id.feedback_content_et_id).setText(" \n ")
        activity.findViewById<Button>(R.id.feeback_submit_btn_id).performClick()

        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(DiagRoutes.of(server).feedbacks.isEmpty())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun theAdvancedCheckSendsTheAddressAndTheDescriptionWithTheFeedback() {
        val activity = Robolectric.buildActivity(DiagnoseAdvancedActivity::class.java).setup().get()
        val url = server.baseUrl() + "/h5/agreement/1"
        activity.findViewById<EditText>(R.id.et_diagnose_url).setText(url)
        activity.findViewById<EditText>(R.id.et_diagnose_desc).setText("wiki does not open")
        activity.findViewById<View>(R.id.btn_diagnose_check).performClick()
        val upload = activity.findViewById<View>(R.id.btn_diagnose_upload)
        // The check may take long, hence the 60-second limit. The upload button becomes visible
        // only when the check is done.
        StandInSession.awaitMain("the check", 60_000) { upload.visibility == View.VISIBLE }
        upload.performClick()

        val feedbacks = DiagRoutes.of(server).feedbacks
        StandInSession.awaitMain("the feedback upload") { feedbacks.isNotEmpty() }
        val text = feedbacks.single().parts["feedback"]!!
        // The feedback text must hold the address and the description, each after its fixed label.
        assertTrue(text, text.contains("无法访问的地址:$url") && text.contains("问题描述:wiki does not open"))
    }
}
