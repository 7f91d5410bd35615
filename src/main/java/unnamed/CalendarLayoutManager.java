/*
 * Linear layout manager that asks RecyclerView to lay out extra space on both sides, sized from
 * calendar.i.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public final class CalendarLayoutManager extends BaseLinearLayoutManager {
    public final com.google.android.material.datepicker.m calendar;
    public final int orientation;

    public CalendarLayoutManager(com.google.android.material.datepicker.m calendar, Context context, int recyclerOrientation, int orientation) {
        super(context, recyclerOrientation, false);
        this.calendar = calendar;
        this.orientation = orientation;
    }

    @Override
    public final void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        int orientation = this.orientation;
        com.google.android.material.datepicker.m calendar = this.calendar;
        // orientation is the constructor's last argument, separate from the recycler orientation
        // given to the superclass; 0 puts the width in both the start (index 0) and end (index 1)
        // slots, any other value puts the height there.
        if (orientation == 0) {
            extraLayoutSpace[0] = calendar.i.getWidth();
            extraLayoutSpace[1] = calendar.i.getWidth();
            return;
        }
        extraLayoutSpace[0] = calendar.i.getHeight();
        extraLayoutSpace[1] = calendar.i.getHeight();
    }
}
