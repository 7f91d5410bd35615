/*
 * A verification-code field with its "get code" button. A tap on the button hands the field's
 * value to callback (the screen then asks the server to send a code); startCountdown greys the
 * button out for 60 seconds, showing the seconds left, after a code was sent. code is the typed
 * code; codeChangeListener hears each change (the screens enable their submit button by it).
 */
package com.bytedance.topgo.view

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.volcengine.corplink.R
import unnamed.ValueCallback

class CodeInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    val codeView: EditText
    val getCodeView: TextView

    /** Gets the field's value when the "get code" button is tapped. */
    @JvmField
    var callback: ValueCallback<String?>? = null

    /** Hears each change of the typed code. */
    @JvmField
    var codeChangeListener: ValueCallback<String>? = null

    private var getCodeEnabled = true
    private var timer: CountDownTimer? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_code_input, this, true)
        codeView = findViewById(R.id.et_code_input)
        getCodeView = findViewById(R.id.tv_get_code)
        getCodeView.setOnClickListener { callback?.onResult(value) }
        codeView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                codeChangeListener?.onResult(s?.toString() ?: "")
            }
        })
    }

    /** The typed code. */
    val code: String?
        get() = codeView.text?.toString()

    /** What the "get code" button hands on: the typed code. */
    val value: String?
        get() = code

    /** Enables the "get code" button (while no countdown runs). */
    fun setGetCodeEnabled(enabled: Boolean) {
        getCodeEnabled = enabled
        if (timer == null) {
            getCodeView.isEnabled = enabled
        }
    }

    /** Greys the "get code" button out for 60 seconds, counting down. */
    fun startCountdown() {
        timer?.cancel()
        getCodeView.isEnabled = false
        timer = object : CountDownTimer(COUNTDOWN_MILLIS, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                getCodeView.text = context.getString(R.string.login_code_resend_countdown, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                timer = null
                getCodeView.setText(R.string.login_get_code)
                getCodeView.isEnabled = getCodeEnabled
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    companion object {
        const val COUNTDOWN_MILLIS = 60_000L
    }
}
