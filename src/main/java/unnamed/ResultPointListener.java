/*
 * Shows the points the decoder finds while it looks at a frame (finder patterns) on the viewfinder.
 */
package unnamed;

import com.bytedance.topgo.base.zxing.view.ViewfinderView;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointListener implements ResultPointCallback {
    private final ViewfinderView viewfinderView;

    public ResultPointListener(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (viewfinderView != null) {
            viewfinderView.addPossibleResultPoint(point);
        }
    }
}
