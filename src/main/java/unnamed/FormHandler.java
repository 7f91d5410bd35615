/*
 * Handler that runs on the given looper and reacts to messages on behalf of its form owner.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class FormHandler extends Handler {
    public final FormOwner owner;

    public FormHandler(FormOwner formOwner, Looper looper) {
        super(looper);
        owner = formOwner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 0 casts owner.target and calls getClass, which throws if the target is null or
        // of another type. All other messages are ignored.
        switch (msg.what) {
            // only requires the target to be set
            case 0 -> ((FormTarget) owner.target).getClass();
            default -> {
            }
        }
    }
}
