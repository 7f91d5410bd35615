/*
 * One preview session of the scanner's camera (made when the camera is opened on the surface, stopped
 * when the scanner pauses): starts the preview and asks for one frame at a time for the decoder until a
 * code is read (requestFrame again after each frame that held none), and keeps auto focus going.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.volcengine.corplink.R;

public final class CaptureHandler extends Handler {
    private final ZxingEntry entry;
    private boolean running;

    public CaptureHandler(ZxingEntry entry) {
        super(Looper.getMainLooper());
        this.entry = entry;
        CameraHolder.instance.startPreview();
        running = true;
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.auto_focus && running) {
            CameraHolder.instance.requestAutoFocus(this, R.id.auto_focus);
        }
    }

    /** Decodes the frames from now on (again after a code was read and the scanner stayed open). */
    public void restartPreviewAndDecode() {
        running = true;
        requestFrame();
        CameraHolder.instance.requestAutoFocus(this, R.id.auto_focus);
        if (entry.viewfinderView != null) {
            entry.viewfinderView.drawViewfinder();
        }
    }

    /** The next preview frame goes to the decoder. */
    public void requestFrame() {
        if (running && entry.decodeHandler != null) {
            CameraHolder.instance.requestPreviewFrame(entry.decodeHandler.decoder(), R.id.decode);
        }
    }

    /** A code was read: no more frames until restartPreviewAndDecode. */
    public void pause() {
        running = false;
    }

    public void stop() {
        running = false;
        CameraHolder.instance.stopPreview();
        removeCallbacksAndMessages(null);
    }
}
