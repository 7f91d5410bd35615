/*
 * A text field with a clear mark at its end: the mark shows while the field has focus and text,
 * and a tap on it empties the field. The sign-in forms use it for account names, e-mail addresses
 * and codes.
 */
package com.bytedance.topgo.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.volcengine.corplink.R

class ClearIconEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * setCompoundDrawablesRelative draws a drawable only at the bounds it already has, so they are
     * set once here; a null drawable leaves the mark hidden.
     */
    private val clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_input_clear)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, including the clear tap's setText(""), which hides the mark
            // again.
            override fun afterTextChanged(s: Editable?) = updateClearIcon()
        })
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Focus changes also refresh the mark, so it goes away when the field loses focus even if
        // text remains.
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        // The slots are start, top, end and bottom; only the end slot is replaced, and the others
        // are kept.
        val icons = compoundDrawablesRelative
        setCompoundDrawablesRelative(icons[0], icons[1], if (show) clearIcon else null, icons[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This reads the end slot rather than clearIcon, so a tap counts only while a mark is
        // actually shown there.
        val icon = compoundDrawablesRelative[2]
        // The hit area is the icon's width plus the end padding, measured from the end edge: with
        // width 400, paddingEnd 16 and an icon 48 wide, LTR needs x >= 336, and RTL needs x <= 64.
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            (if (layoutDirection == View.LAYOUT_DIRECTION_RTL) event.x <= paddingEnd + icon.bounds.width()
            else event.x >= width - paddingEnd - icon.bounds.width())
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
