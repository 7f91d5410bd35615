/*
 * A Handler that camera preview frames are handed to (PreviewFrameCallback): the scanner's decoder.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public abstract class CallbackHandler extends Handler {
    protected CallbackHandler(Looper looper) {
        super(looper);
    }
}
