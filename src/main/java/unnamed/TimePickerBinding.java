/*
 * Binding of the guest Wi-Fi validity picker (layout/layout_time_picker.xml): the day, hour and
 * minute wheels.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.contrarywind.view.WheelView;
import com.volcengine.corplink.R;

/**
 * Holds the root LinearLayout and the three wheels found inside it. Instances come only from bind,
 * so every wheel field is non-null.
 */
public final class TimePickerBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final WheelView dayWheel;
    public final WheelView hourWheel;
    public final WheelView minuteWheel;

    private TimePickerBinding(LinearLayout rootView, WheelView dayWheel, WheelView hourWheel, WheelView minuteWheel) {
        this.rootView = rootView;
        this.dayWheel = dayWheel;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static TimePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The layout is inflated unattached and then added by hand, so bind always gets the
        // layout's own root rather than parent. When attach is true, parent must be non-null.
        View root = inflater.inflate(R.layout.layout_time_picker, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TimePickerBinding bind(View view) {
        // id always holds the wheel currently being looked up. The lookups stop at the first miss,
        // so the exception at the end names the first missing wheel, checked in the order day,
        // hour, minute.
        int id = R.id.wheel_day;
        WheelView day = ViewBindings.findChildViewById(view, id);
        if (day != null) {
            id = R.id.wheel_hour;
            WheelView hour = ViewBindings.findChildViewById(view, id);
            if (hour != null) {
                id = R.id.wheel_minute;
                WheelView minute = ViewBindings.findChildViewById(view, id);
                if (minute != null) {
                    // The cast assumes that the view passed in is the layout's root LinearLayout.
                    return new TimePickerBinding((LinearLayout) view, day, hour, minute);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
