/*
 * Supplies the minute entries of a guest Wi-Fi date-picker column, each formatted through the
 * guest_wifi_label_minute string. It offers one entry, "30", when hasHalfHour is false, or two
 * entries, "00" and "30", when it is true.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.volcengine.corplink.R;
import com.contrarywind.adapter.WheelAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class GuestWifiMinuteAdapter implements DateAdapterSource, WheelAdapter {

    public final boolean hasHalfHour;

    public GuestWifiMinuteAdapter(boolean hasHalfHour) {
        this.hasHalfHour = hasHalfHour;
    }

    @Override
    public final int getCount() {
        return !this.hasHalfHour ? 1 : 2;
    }

    @Override
    public final Object getItem(int index) {
        // Without half hours every index yields "30".
        if (!this.hasHalfHour) {
            String label = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "30");
            Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
            return label;
        }
        if (index == 0) {
            String label = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "00");
            Intrinsics.checkNotNull(label);
            return label;
        }
        // Indexes other than 0 and 1 fall back to the "00" label rather than failing.
        if (index != 1) {
            String label = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "00");
            Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
            return label;
        }
        String label = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "30");
        Intrinsics.checkNotNull(label);
        return label;
    }

    /** The picker wheel's view of the entries (TimePickerController's minute wheel). */
    @Override
    public final int getItemsCount() {
        return getCount();
    }

    @Override
    public final int indexOf(Object o) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).equals(o)) {
                return i;
            }
        }
        return -1;
    }
}
