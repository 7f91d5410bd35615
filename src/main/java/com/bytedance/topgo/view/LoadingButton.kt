/*
 * The app's action button: a label that turns into a spinner while the action it started runs.
 * Clicks go to the listener set with setOnButtonClicked, and only while the button is enabled and
 * not loading, so a request cannot be sent twice. android:text gives the label.
 */
package com.bytedance.topgo.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.volcengine.corplink.R
import unnamed.LoadingButtonBinding

class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    @JvmField
    val binding: LoadingButtonBinding
    @JvmField
    var clickListener: OnClickListener? = null
    var isLoading: Boolean = false
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_button, this, true)
        binding = LoadingButtonBinding(this, findViewById(R.id.tv_loading_button_title),
            findViewById(R.id.pb_loading_button), findViewById(R.id.tv_loading_button_message))
        val values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        binding.title.text = values.getText(0)
        values.recycle()
        if (background == null) setBackgroundResource(R.drawable.bg_loading_button)
        isClickable = true
        setOnClickListener { view ->
            if (isEnabled && !isLoading) clickListener?.onClick(view)
        }
    }

    fun setOnButtonClicked(listener: OnClickListener?) {
        clickListener = listener
    }

    fun startLoading() {
        isLoading = true
        binding.title.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
    }

    fun stopLoading() {
        isLoading = false
        binding.progress.hide()
        binding.progress.visibility = View.GONE
        binding.message.visibility = View.GONE
        binding.title.visibility = View.VISIBLE
    }

    /** Enables the button for true only; disabled buttons are drawn faded. */
    fun setEnable(enable: Boolean?) {
        isEnabled = enable == true
        alpha = if (isEnabled) 1f else 0.4f
    }

    fun setText(text: CharSequence?) {
        binding.title.text = text
    }

    fun setTextColor(color: Int) {
        binding.title.setTextColor(color)
    }
}
