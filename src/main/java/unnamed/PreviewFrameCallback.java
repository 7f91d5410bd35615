/*
 * Forwards camera preview frames to a Handler as a message holding the preview width, height and
 * raw bytes. The handler is cleared after each delivery, so callers must set callbackHandler and
 * messageWhat again to receive another frame.
 */
package unnamed;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * 来自相机硬件的回调，请求相机的原始预览数据
 */
public final class PreviewFrameCallback implements Camera.PreviewCallback {

  public CallbackHandler callbackHandler;
  public int messageWhat;
  public final CameraConfig cameraConfig;
  public final boolean continuousPreview;

  public PreviewFrameCallback(CameraConfig cameraConfig, boolean continuousPreview) {
    this.cameraConfig = cameraConfig;
    this.continuousPreview = continuousPreview;
  }

  @Override
  public final void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = this.cameraConfig.cameraResolution;
    // In one-shot mode the preview callback is removed from the camera on the first frame, before
    // delivery.
    if (!this.continuousPreview) {
      camera.setPreviewCallback(null);
    }
    Handler handler = this.callbackHandler;
    // A frame that arrives with no handler set is dropped.
    if (handler != null) {
      handler.obtainMessage(this.messageWhat, cameraResolution.x, cameraResolution.y,
          data).sendToTarget();
      this.callbackHandler = null;
    }
  }
}
