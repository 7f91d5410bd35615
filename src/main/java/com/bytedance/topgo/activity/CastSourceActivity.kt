/*
 * Casts this phone's screen to a conference-room device (opened by the "cast_screen" link through
 * DeepLinkRouter). The user types the PIN the room screen shows; the cast SDK, signed in with the
 * access id and key MainActivity stored, looks the PIN up (DelegatingCallback hands the receiver to
 * onServiceInfo, an unknown PIN goes to CastPinState.resultCallback) and connects through its
 * listener (ObjectHolder2), whose messages come back on the SDK's subjects. Once connected the system
 * asks the user to allow screen capture; then mirroring starts. Stop ends it and disconnects.
 */
package com.bytedance.topgo.activity

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.byted.cast.common.async.ConcurrentSubject
import com.byted.cast.common.source.ServiceInfo
import com.bytedance.topgo.base.BaseActivity
import com.volcengine.corplink.R
import unnamed.AppConfig
import unnamed.ByteCastSourceImpl
import unnamed.CastPinState
import unnamed.ConnectMessage
import unnamed.DelegatingCallback
import unnamed.ObjectHolder2
import unnamed.SdkUtils
import unnamed.ServiceInfoReceiver
import unnamed.ToastUtils

/**
 * Implementing ServiceInfoReceiver lets DelegatingCallback(this, 0) hand the result of the PIN
 * lookup back through onServiceInfo.
 */
class CastSourceActivity : BaseActivity(), ServiceInfoReceiver {
    private val TAG = "CastSourceActivity"
    /**
     * The cast source is a shared instance, so the observers this screen adds in onCreate must be
     * removed in onDestroy.
     */
    private val source = ByteCastSourceImpl.getInstance()
    private lateinit var statusText: TextView
    /**
     * The receiver found by the PIN lookup is kept so its name can appear in the casting status
     * once screen capture is granted.
     */
    private var receiver: ServiceInfo? = null

    /**
     * One observer instance serves all three subjects, and removeObserver needs that same
     * instance. The SDK may deliver messages off the main thread, so each message is posted to the
     * UI thread before the views are touched.
     */
    private val onMessage = ConcurrentSubject.Observer { message ->
        runOnUiThread { onConnectMessage(message as ConnectMessage) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cast_source)
        setToolbar(getString(R.string.cast_source_title), false)
        statusText = findViewById(R.id.tv_cast_status)
        // The SDK is initialised with the stored access id and key every time the screen is
        // created.
        source.init(AppConfig.getString("access_id"), AppConfig.getString("access_key"))
        source.connectSubject.addObserver(onMessage)
        source.disconnectSubject.addObserver(onMessage)
        source.connectErrorSubject.addObserver(onMessage)
        findViewById<View>(R.id.btn_cast_start).setOnClickListener { parsePin() }
        findViewById<View>(R.id.btn_cast_stop).setOnClickListener { source.stopMirror() }
    }

    override fun onDestroy() {
        source.connectSubject.removeObserver(onMessage)
        source.disconnectSubject.removeObserver(onMessage)
        source.connectErrorSubject.removeObserver(onMessage)
        // Mirroring is stopped only when the screen is really closing. A recreation, such as after
        // a rotation, removes the observers but leaves the cast running.
        if (isFinishing) {
            source.stopMirror()
        }
        super.onDestroy()
    }

    private fun parsePin() {
        val pin = findViewById<EditText>(R.id.et_cast_pin).text.toString().trim()
        if (pin.isEmpty()) {
            ToastUtils.show(R.string.cast_source_pin_empty)
            return
        }
        // The flag and the callback are set before the lookup starts, so an unknown PIN is
        // reported back to this screen with the unknown-PIN status.
        CastPinState.parsing = true
        CastPinState.resultCallback = PinParseCallback {
            runOnUiThread { showStatus(getString(R.string.cast_source_pin_unknown)) }
        }
        source.parsePinToServiceInfo(pin, DelegatingCallback(this, 0))
    }

    /**
     * This may be called on an SDK thread, so all work moves to the UI thread. A null receiver
     * means the lookup failed.
     */
    override fun onServiceInfo(serviceInfo: ServiceInfo?) {
        runOnUiThread {
            if (serviceInfo == null) {
                showStatus(getString(R.string.cast_source_lookup_failed))
                return@runOnUiThread
            }
            receiver = serviceInfo
            showStatus(getString(R.string.cast_source_connecting, serviceInfo.name))
            // The ObjectHolder2 listener reports connection results through the source's subjects,
            // so they arrive in onConnectMessage.
            source.connect(serviceInfo, ObjectHolder2(source, "ByteLink"))
        }
    }

    private fun onConnectMessage(message: ConnectMessage) {
        SdkUtils.logInfo(TAG, "cast message $message")
        // Type 1 is a successful connection and leads to the screen-capture request. Type 2 is a
        // disconnect. Any other type is a failure and shows the SDK's message.
        when (message.type) {
            1 -> {
                val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE)
            }
            2 -> {
                showStatus(getString(R.string.cast_source_stopped))
                setCasting(false)
            }
            else -> {
                showStatus(getString(R.string.cast_source_failed, message.message))
                setCasting(false)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) {
            return
        }
        // Mirroring counts as started only when the user allowed capture and startMirror returned
        // true. Otherwise stopMirror ends the connection and the denied status is shown.
        if (resultCode == RESULT_OK && source.startMirror()) {
            showStatus(getString(R.string.cast_source_casting, receiver?.name))
            setCasting(true)
        } else {
            source.stopMirror()
            showStatus(getString(R.string.cast_source_denied))
        }
    }

    /**
     * Only one of the start and stop buttons is visible at a time.
     */
    private fun setCasting(casting: Boolean) {
        findViewById<View>(R.id.btn_cast_start).visibility = if (casting) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btn_cast_stop).visibility = if (casting) View.VISIBLE else View.GONE
    }

    private fun showStatus(text: String) {
        statusText.text = text
    }

    companion object {
        /**
         * The request code for the screen-capture prompt; onActivityResult ignores results for any
         * other code.
         */
        private const val REQUEST_CAPTURE = 0x0CA5
    }
}
