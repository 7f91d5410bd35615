/*
 * Turns messages posted for a WheelView into calls on it, run on the handler's thread. Code 1000
 * redraws the view and 2000 passes FLING to f. Code 3000 posts a WheelScrollTask with 20 after 200
 * ms.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

public final class WheelViewHandler extends Handler {

    public final WheelView wheelView;

    public WheelViewHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        int i = message.what;
        WheelView wheelView = this.wheelView;
        if (i != 1000) {
            if (i != 2000) {
                // Code 3000 is dropped while e is null, and every other code is ignored.
                if (i == 3000 && wheelView.e != null) {
                    wheelView.postDelayed(new WheelScrollTask(wheelView, 20), 200L);
                    return;
                }
                return;
            }
            wheelView.f(WheelView.ACTION.FLING);
            return;
        }
        wheelView.invalidate();
    }
}
