/*
 * One row of an information list: a label on the left (android:text, or setLeftText) and a value
 * on the right that the screen fills with setRightText; the row's own click listener handles taps.
 * setHighLight marks the row (a dot after the label) when it asks for the user's attention, e.g.
 * a password still to be set. A ConstraintLayout, as the bindings that hold it expect.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.volcengine.corplink.R;

public class InfoLayout extends ConstraintLayout {
    private final TextView leftText;
    private final TextView rightText;
    private final View highLight;

    public InfoLayout(Context context) {
        this(context, null);
    }

    public InfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_info_item, this, true);
        leftText = findViewById(R.id.tv_info_label);
        rightText = findViewById(R.id.tv_info_value);
        highLight = findViewById(R.id.iv_info_highlight);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        leftText.setText(values.getText(0));
        values.recycle();
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    public void setHighLight(boolean on) {
        highLight.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
