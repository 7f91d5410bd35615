/*
 * Handles a failed Lottie load for one view: it shows the view's fallback image if one is set,
 * then passes the error to the view's failure listener, or to the default listener when none is
 * set.
 */
package unnamed;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieResultListener implements LottieResultCallback {
    public final LottieAnimationView view;

    public LottieResultListener(LottieAnimationView lottieAnimationView) {
        this.view = lottieAnimationView;
    }

    @Override // unnamed.LottieResultCallback
    public final void onResult(Object obj) {
        Throwable th = (Throwable) obj;
        LottieAnimationView lottieAnimationView = this.view;
        int i = lottieAnimationView.fallbackResource;
        // Zero means no fallback was set, since 0 is never a valid resource id.
        if (i != 0) {
            lottieAnimationView.setImageResource(i);
        }
        LottieResultCallback lottieResultCallback = lottieAnimationView.failureListener;
        if (lottieResultCallback == null) {
            lottieResultCallback = LottieAnimationView.DEFAULT_FAILURE_LISTENER;
        }
        lottieResultCallback.onResult(th);
    }
}
