/*
 * A mobile-number field with its country calling code (e.g. "+86") in front. A tap on the code
 * hands it to countryCodeListener (the screens open the country-code list and put the chosen code
 * back with setCountryCode). getAllPhone is the code and the number together, or "" while no
 * number is typed; phoneChangeListener hears each change of the number.
 */
package com.bytedance.topgo.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.volcengine.corplink.R
import unnamed.ValueCallback

class PhoneInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    val countryCodeView: TextView
    val phoneView: EditText

    /** Gets the current calling code when the user taps it. */
    @JvmField
    var countryCodeListener: ValueCallback<String>? = null

    /** Hears each change of the typed number. */
    @JvmField
    var phoneChangeListener: ValueCallback<String>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_phone_input, this, true)
        countryCodeView = findViewById(R.id.tv_country_code_select)
        phoneView = findViewById(R.id.et_phone_input)
        countryCodeView.text = DEFAULT_COUNTRY_CODE
        countryCodeView.setOnClickListener { countryCodeListener?.onResult(countryCode) }
        phoneView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                phoneChangeListener?.onResult(s?.toString() ?: "")
            }
        })
    }

    /** The calling code shown, with its "+". */
    val countryCode: String
        get() = countryCodeView.text.toString()

    /** The typed number without the calling code. */
    val phoneNum: String?
        get() = phoneView.text?.toString()?.trim()

    fun setCountryCode(code: String?) {
        if (code.isNullOrEmpty()) return
        countryCodeView.text = if (code.startsWith("+")) code else "+$code"
    }

    /** The calling code and the number, e.g. "+8613800000000"; "" while no number is typed. */
    fun getAllPhone(): String {
        val phone = phoneNum
        return if (phone.isNullOrEmpty()) "" else countryCode + phone
    }

    companion object {
        const val DEFAULT_COUNTRY_CODE = "+86"

        /** Read by callers only to have this class initialised. */
        @JvmField
        val INIT_MARKER = 0
    }
}
