/*
 * Clears a finished load from LottieCompat.taskCache. Kind 0 receives the LottieComposition on
 * success and any other kind the Throwable on failure. Both branches remove the key and then set
 * the flag to true, so success and failure leave the same state.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RemoveCallback implements LottieResultCallback {
    public final AtomicBoolean flag;
    public final String key;
    public final int kind;

    public RemoveCallback(final String key, final AtomicBoolean flag, final int kind) {
        this.kind = kind;
        this.key = key;
        this.flag = flag;
    }

    @Override
    public final void onResult(final Object o) {
        switch (this.kind) {
            default: {
                final Throwable t = (Throwable)o;
                LottieCompat.taskCache.remove(this.key);
                this.flag.set(true);
                return;
            }
            case 0: {
                final LottieComposition lottieComposition = (LottieComposition)o;
                LottieCompat.taskCache.remove(this.key);
                this.flag.set(true);
                return;
            }
        }
    }
}
