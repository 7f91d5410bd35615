/*
 * Routes the two outcomes of loading alarm numbers to the activity: kind 0 passes a loaded list to
 * onNumbersLoaded, and every other kind passes a Throwable to onNumbersLoadFailed.
 */
package unnamed;

import com.bytedance.topgo.activity.AlarmPhoneNumActivity;
import com.bytedance.topgo.bean.AlarmNumberListBean;
import kotlin.jvm.functions.Function1;

public final class AlarmNumberCallback implements Function1 {
    public final int kind;
    public final AlarmPhoneNumActivity activity;

    public AlarmNumberCallback(AlarmPhoneNumActivity alarmPhoneNumActivity, int kind) {
        this.kind = kind;
        this.activity = alarmPhoneNumActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast according to kind, so a kind-0 instance must receive an
        // AlarmNumberListBean and other kinds a Throwable.
        switch (this.kind) {
            case 0:
                return AlarmPhoneNumActivity.onNumbersLoaded(this.activity, (AlarmNumberListBean) obj);
            default:
                return AlarmPhoneNumActivity.onNumbersLoadFailed(this.activity, (Throwable) obj);
        }
    }
}
