/*
 * A password field: the typed text is hidden until the eye button shows it (PasswordToggleClickListener
 * action 0), the clear button empties it (action 1), and setError puts a message under the field
 * until the user types again. android:hint gives the field's hint.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.volcengine.corplink.R;

import unnamed.PasswordEditTextBinding;
import unnamed.PasswordToggleClickListener;

public class PasswordEditText extends LinearLayout {
    public final PasswordEditTextBinding binding;
    /** Whether the typed text is shown in the clear. */
    public boolean passwordVisible;
    private OnFocusChangeListener focusChangeCallback;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_password_edit_text, this, true);
        binding = new PasswordEditTextBinding(this, findViewById(R.id.et_password_input),
                findViewById(R.id.iv_password_clear), findViewById(R.id.iv_password_eye),
                findViewById(R.id.tv_password_error));
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        binding.inputView.setHint(values.getText(0));
        values.recycle();
        binding.eyeView.setOnClickListener(new PasswordToggleClickListener(this, 0));
        binding.clearView.setOnClickListener(new PasswordToggleClickListener(this, 1));
        binding.inputView.setOnFocusChangeListener((view, hasFocus) -> {
            updateClearButton();
            if (focusChangeCallback != null) {
                focusChangeCallback.onFocusChange(this, hasFocus);
            }
        });
        binding.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
                setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setPasswordVisible(false);
        updateClearButton();
    }

    /** The typed password. */
    public String getText() {
        return binding.inputView.getText().toString();
    }

    public void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        EditText input = binding.inputView;
        int selection = input.getSelectionEnd();
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (selection >= 0) {
            input.setSelection(Math.min(selection, input.length()));
        }
        binding.eyeView.setImageResource(visible ? R.drawable.ic_password_shown : R.drawable.ic_password_hidden);
    }

    /** Shows [message] under the field; null or empty hides it. */
    public void setError(CharSequence message) {
        TextView error = binding.errorView;
        error.setText(message);
        error.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** Told (with this view) when the text field gains or loses the focus. */
    public void setOnFocusChangeCallback(OnFocusChangeListener listener) {
        this.focusChangeCallback = listener;
    }

    private void updateClearButton() {
        ImageView clear = binding.clearView;
        clear.setVisibility(binding.inputView.hasFocus() && binding.inputView.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
