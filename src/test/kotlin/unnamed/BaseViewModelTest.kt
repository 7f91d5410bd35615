/*
 * Runs BaseViewModel.launch with requests that answer at once, fail with a code and an action,
 * throw, or wait until cancelled. Each test checks what reaches the result LiveData, the loading
 * flag, the logout and alert LiveData, the error callback and the toast. Every test hands the
 * returned Job to finish, which runs the main looper until the job ends, so the assertions see
 * work that launch posts to the main thread.
 */
package unnamed

import android.app.Application
import android.os.Looper
import com.bytedance.topgo.bean.LogoutReason
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.volcengine.corplink.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/** How BaseViewModel.launch turns server answers into published data, dialogs and toasts. */
@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {
    /**
     * JUnit makes a new instance for each test method, so LiveData values set by one test are not
     * seen by the next.
     */
    private val model = BaseViewModel(RuntimeEnvironment.getApplication() as Application)

    /**
     * Builds the envelope that the request lambda returns. Message and action default to null,
     * which is how the success test leaves them.
     */
    private fun <T> response(code: Int, data: T?, message: String? = null, action: String? = null) =
        BaseResponse<T>().apply {
            this.code = code
            this.data = data
            this.message = message
            this.action = action
        }

    /**
     * Idles the main looper and sleeps briefly in turn until the job completes or five seconds
     * pass. It then idles once more, so work posted as the job ended also runs before the
     * assertions. A job still running fails the test here rather than at a later assertion.
     */
    private fun finish(job: Job) {
        val deadline = System.currentTimeMillis() + 5000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(job.isCompleted)
    }

    @Test
    fun goodAnswerPublishesItsDataAndLoadingEnds() {
        val result = ClearableLiveData<String>()
        val loading = mutableListOf<Boolean?>()
        // observeForever records every value in order, so the list shows loading set to true
        // before the request and false after it.
        model.isShowLoading.observeForever { loading.add(it) }

        finish(model.launch({ response(0, "profile") }, result, showLoading = true))

        assertEquals("profile", result.value)
        assertEquals(listOf<Boolean?>(true, false), loading)
    }

    @Test
    fun failingAnswersRaiseTheirDialogsAndReachTheCallback() {
        val result = ClearableLiveData<String>()
        val errors = mutableListOf<Throwable>()
        val reason = LogoutReason("session")

        finish(model.launch({
            response<String>(401, null, "Signed in elsewhere", "logout").apply { logoutReason = reason }
        }, result, { errors.add(it) }, showFailMsg = true))
        finish(model.launch({ response<String>(500, null, "Ask your admin", "alert") }, result, showFailMsg = true))

        // Neither failing answer publishes data, so the result stays null.
        assertNull(result.value)
        assertEquals(Pair("Signed in elsewhere", reason), model.logout.value)
        assertEquals("Ask your admin", model.alertMsg.value)
        // Only the 401 launch passes a callback, so exactly one error arrives: an ActionError
        // carrying that response's code.
        assertEquals(401, (errors.single() as ActionError).errorCode)
    }

    @Test
    fun unreachableServerShowsTheNetworkErrorUnlessIgnored() {
        val result = ClearableLiveData<String>()
        val failure = IOException("no route")
        val errors = mutableListOf<Throwable>()

        // Without ignoreError, the thrown IOException shows the network-error text as a toast.
        finish(model.launch({ throw failure }, result, { errors.add(it) }))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_tips),
            ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // With ignoreError no toast appears, but the callback still receives the very same
        // exception object.
        finish(model.launch({ throw failure }, result, { errors.add(it) }, ignoreError = true))
        assertNull(ShadowToast.getLatestToast())
        assertEquals(2, errors.size)
        assertSame(failure, errors[1])
    }

    @Test
    fun aRequestCancelledWithItsScreenReportsNoFailure() {
        val result = ClearableLiveData<String>()
        val errors = mutableListOf<Throwable>()

        val job = model.launch({ awaitCancellation() }, result, { errors.add(it) })
        // Idling first lets the request start and suspend in awaitCancellation before cancel is
        // called.
        shadowOf(Looper.getMainLooper()).idle()
        job.cancel()
        finish(job)

        // Cancellation counts as no failure, so neither a toast nor the callback follows.
        assertNull(ShadowToast.getLatestToast())
        assertTrue(errors.isEmpty())
    }
}
