/*
 * Main-looper handler callback of CrashRecordHolder's kind 12 (resource recycling): message 1
 * carries a glide Resource to recycle on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

public final class MainHandlerCallback implements Handler.Callback {
    private final Object owner;
    private final int kind;

    public MainHandlerCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (kind == 1 && msg.what == 1 && msg.obj instanceof Resource) {
            ((Resource<?>) msg.obj).recycle();
            return true;
        }
        return false;
    }
}
