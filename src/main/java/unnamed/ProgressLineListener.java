/*
 * Drives the web page's progress line while a page loads: each animation frame sets the line's
 * width (v_progressline) to the animated value.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.topgo.base.BaseWebViewActivity;
import com.volcengine.corplink.R;

public final class ProgressLineListener implements ValueAnimator.AnimatorUpdateListener {
    public final BaseWebViewActivity activity;
    public final int kind;

    public ProgressLineListener(BaseWebViewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View line = activity.findViewById(R.id.v_progressline);
        if (line == null) {
            return;
        }
        ViewGroup.LayoutParams params = line.getLayoutParams();
        params.width = (Integer) animation.getAnimatedValue();
        line.setLayoutParams(params);
    }
}
