/*
 * Drives the last stretch of the web page's progress line: each frame sets the line's width, and
 * once the line reaches the full width it is hidden and reset to zero for the next page.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.topgo.base.BaseWebViewActivity;
import com.volcengine.corplink.R;

public final class ProgressLineStepListener implements ValueAnimator.AnimatorUpdateListener {
    public final int fullWidth;
    public final int kind;
    public final BaseWebViewActivity activity;

    public ProgressLineStepListener(int fullWidth, int kind, BaseWebViewActivity activity) {
        this.fullWidth = fullWidth;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View line = activity.findViewById(R.id.v_progressline);
        if (line == null) {
            return;
        }
        int width = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = line.getLayoutParams();
        if (width >= fullWidth) {
            line.setVisibility(View.GONE);
            params.width = 0;
        } else {
            params.width = width;
        }
        line.setLayoutParams(params);
    }
}
