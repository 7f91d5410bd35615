/*
 * A spinner that tells its SpinnerEventsListener when its drop-down list opens (the tap that opens
 * it) and closes (the screen getting the focus back from the list's popup).
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import unnamed.SpinnerEventsListener;

public class CustomSpinner extends AppCompatSpinner {
    private SpinnerEventsListener spinnerEventsListener;
    private boolean opened;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerEventsListener getSpinnerEventsListener() {
        return spinnerEventsListener;
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.spinnerEventsListener = listener;
    }

    @Override
    public boolean performClick() {
        opened = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (opened && hasWindowFocus) {
            opened = false;
            if (spinnerEventsListener != null) {
                spinnerEventsListener.onSpinnerClosed();
            }
        }
    }
}
