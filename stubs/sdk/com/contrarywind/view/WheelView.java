/*
 * Stand-in for the wheel picker library's WheelView (the library is not served): a plain picker
 * column showing the adapter's entry at the current index between its neighbours; a tap on the
 * upper half steps back, on the lower half forward, and the listener is told the new index.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Draws only the current entry and its two neighbours and moves a single step when a touch is
 * released, unlike the library's WheelView, which scrolls by dragging and flinging.
 */
public class WheelView extends View {
    public enum ACTION { CLICK, FLING, DAGGLE }

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = 16 * getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(size);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(size);
        outerPaint.setColor(Color.GRAY);
        outerPaint.setTextAlign(Paint.Align.CENTER);
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    public final void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP || adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        // A release above the middle steps back and one below steps forward. Stepping past either
        // end does nothing, so the wheel never wraps around here.
        int next = event.getY() < getHeight() / 2f ? currentItem - 1 : currentItem + 1;
        if (next >= 0 && next < adapter.getItemsCount() && next != currentItem) {
            setCurrentItem(next);
            if (listener != null) {
                listener.onItemSelected(currentItem);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        float x = getWidth() / 2f;
        float line = centerPaint.getTextSize() * 2;
        float centerY = getHeight() / 2f;
        for (int offset = -1; offset <= 1; offset++) {
            int index = currentItem + offset;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            Object item = adapter.getItem(index);
            canvas.drawText(String.valueOf(item), x, centerY + offset * line, offset == 0 ? centerPaint : outerPaint);
        }
    }
}
