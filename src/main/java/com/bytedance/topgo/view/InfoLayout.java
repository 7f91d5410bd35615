/*
 * One row of an information list: a label on the left (android:text) and a value on the right
 * that the screen fills with setRightText; the row's own click listener handles taps.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.volcengine.corplink.R;

public class InfoLayout extends LinearLayout {
    private final TextView leftText;
    private final TextView rightText;

    public InfoLayout(Context context) {
        this(context, null);
    }

    public InfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_info_item, this, true);
        leftText = findViewById(R.id.tv_info_label);
        rightText = findViewById(R.id.tv_info_value);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        leftText.setText(values.getText(0));
        values.recycle();
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }
}
