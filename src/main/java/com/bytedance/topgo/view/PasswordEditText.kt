/*
 * A password field: the text field with an eye mark that shows or hides the password and a clear
 * mark that empties it (PasswordToggleClickListener 0 and 1). text is the typed password;
 * setPwdBackground marks the field (e.g. red when two passwords differ); the focus callback lets
 * a form check its rule when the user leaves the field.
 */
package com.bytedance.topgo.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.volcengine.corplink.R
import unnamed.PasswordToggleClickListener

class PasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /** The views of the field: the text field, the eye mark and the clear mark. */
    class Binding(@JvmField val editText: EditText, @JvmField val eyeView: ImageView, @JvmField val clearView: ImageView)

    @JvmField
    val binding: Binding

    /** Whether the password is shown as plain text. */
    @JvmField
    var passwordVisible = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_password_edit_text, this, true)
        binding = Binding(findViewById(R.id.et_password_input), findViewById(R.id.iv_password_eye), findViewById(R.id.iv_password_clear))
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
        binding.editText.hint = a.getText(0)
        a.recycle()
        binding.eyeView.setOnClickListener(PasswordToggleClickListener(this, 0))
        binding.clearView.setOnClickListener(PasswordToggleClickListener(this, 1))
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding.clearView.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        setPasswordVisible(false)
    }

    val text: String
        get() = binding.editText.text?.toString() ?: ""

    fun setText(value: String?) {
        binding.editText.setText(value)
    }

    /** Shows [message] as the field's error (null clears it). */
    fun setError(message: String?) {
        binding.editText.error = message
    }

    fun setPasswordVisible(visible: Boolean) {
        passwordVisible = visible
        binding.editText.inputType = InputType.TYPE_CLASS_TEXT or
            if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
        binding.editText.setSelection(binding.editText.text?.length ?: 0)
        binding.eyeView.isActivated = visible
    }

    fun setOnFocusChangeCallback(listener: View.OnFocusChangeListener?) {
        binding.editText.onFocusChangeListener = listener
    }

    fun setPwdBackground(@DrawableRes res: Int) {
        setBackgroundResource(res)
    }
}
