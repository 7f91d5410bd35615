/*
 * Opens CommonWebviewActivity with a title and a url extra after startSignedIn. Through the
 * WebView's shadow it checks the last loaded URL, the session cookie, and the menu's copy and
 * open-in-browser actions. Robolectric's WebView loads no pages, so the test drives page events
 * itself by calling the activity's onPageStarted or the WebView's registered clients. mainFrame
 * builds the main-frame request those client callbacks take.
 */
package com.bytedance.topgo.home

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import backend.StandInServer
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.base.BaseWebViewActivity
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The in-app web page opens the address with the session handed over, its menu copies or hands on the link, and a page that never finishes loading shows the error panel. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private lateinit var server: StandInServer

    @After
    fun stop() {
        server.stop()
    }

    private fun open(url: String): CommonWebviewActivity {
        // The url extra is the address the test expects the WebView to load.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonWebviewActivity::class.java)
            .putExtra("title", "Handbook").putExtra("url", url)
        return Robolectric.buildActivity(CommonWebviewActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun thePageOpensSignedInAndItsMenuCopiesAndHandsOnTheLink() {
        server = startSignedIn()
        val url = server.baseUrl() + "/h5/handbook"
        val activity = open(url)
        assertEquals(url, shadowOf(activity.mWebView).lastLoadedUrl)
        // orEmpty turns a missing cookie into a failed assertion rather than a null-pointer crash.
        assertTrue(CookieManager.getInstance().getCookie(url).orEmpty().contains("session="))

        activity.findViewById<View>(R.id.toolbar_more).performClick()
        // The menu opens as a dialog; the !! fails the test if the copy entry is not in it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy_link)!!.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.findViewById<View>(R.id.toolbar_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_open_browser)!!.performClick()
        val browser = shadowOf(activity).nextStartedActivity
        // Open-in-browser starts an ACTION_VIEW intent with the page address as its data.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(url, browser.dataString)
    }

    @Test
    fun aPageStillLoadingAfterTheTimeoutShowsTheErrorPanel() {
        server = startSignedIn()
        val url = server.baseUrl() + "/h5/slow"
        val activity = open(url)
        // Called directly so the load timer starts; nothing finishes the page, so the timer runs
        // out.
        activity.onPageStarted(activity.mWebView, url, null)
        // Moves the looper's clock 100 ms past LOAD_TIMEOUT, so the delayed timeout work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseWebViewActivity.LOAD_TIMEOUT + 100))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_net_error).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_webview).visibility)
    }

    @Test
    fun aLinkFollowedFromAFailedPageShowsTheNextPage() {
        server = startSignedIn()
        val url = server.baseUrl() + "/h5/handbook"
        val activity = open(url)
        val web = shadowOf(activity.mWebView)
        web.webViewClient.onPageStarted(activity.mWebView, url, null)
        // A 502 on the main frame between start and finish leaves the error panel showing after
        // the finish.
        web.webViewClient.onReceivedHttpError(activity.mWebView, mainFrame(url),
            WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", emptyMap(), null))
        web.webViewClient.onPageFinished(activity.mWebView, url)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_net_error).visibility)

        val next = server.baseUrl() + "/h5/agreement/1"
        // true means the client took the link over and loaded it itself, which the next line
        // confirms through lastLoadedUrl.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(activity.mWebView, mainFrame(next)))
        assertEquals(next, web.lastLoadedUrl)
        web.webViewClient.onPageStarted(activity.mWebView, next, null)
        web.webChromeClient.onReceivedTitle(activity.mWebView, "User Agreement")
        web.webViewClient.onPageFinished(activity.mWebView, next)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_webview).visibility)
        // A clean start and finish of the next page brings back the web view and hides the error
        // panel.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_net_error).visibility)
    }

    /**
     * Every request it builds is a main-frame GET with a gesture, no redirect and no headers.
     */
    private fun mainFrame(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
