/*
 * Kind 1: once the scanner's preview surface is laid out, tells the camera holder its size (the
 * viewfinder frame is placed in it), redraws the viewfinder and stops listening.
 */
package unnamed;

import android.view.SurfaceView;
import android.view.ViewTreeObserver;

public final class ScannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ZxingEntry entry;
    private final int kind;

    public ScannerLayoutListener(ZxingEntry entry, int kind) {
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        if (kind != 1) {
            return;
        }
        SurfaceView view = entry.surfaceView;
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        CameraHolder.instance.setViewSize(view.getWidth(), view.getHeight());
        if (entry.viewfinderView != null) {
            entry.viewfinderView.drawViewfinder();
        }
    }
}
