/*
 * A text view whose compound drawable and text are drawn together in the middle of the view, as
 * on the VPN mode buttons: the content is shifted so the icon sits right beside the centred text.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableCenterTextView extends AppCompatTextView {
    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable right = drawables[2];
        Drawable icon = left != null ? left : right;
        if (icon != null) {
            setGravity((left != null ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + icon.getBounds().width() + getCompoundDrawablePadding();
            float shift = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
            canvas.save();
            canvas.translate(left != null ? shift : -shift, 0);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
