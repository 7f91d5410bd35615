/*
 * The scanner's camera (one for the app: instance): opens it on the preview surface, starts and stops
 * the preview, hands single preview frames to the decoder (requestPreviewFrame), asks for focus, drives
 * the torch, and knows where the viewfinder frame is on the screen and in the preview image
 * (buildLuminanceSource cuts that part out of a frame for decoding).
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

public final class CameraHolder {
    public static CameraHolder instance;

    /** The viewfinder frame's side, as a share of the preview surface's shorter side. */
    private static final float FRAME_SHARE = 0.7f;
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    public final Context context;
    public final CameraConfig config;
    public final PreviewFrameCallback previewCallback;
    public Camera camera;
    public boolean previewing;
    private int viewWidth;
    private int viewHeight;
    private Handler autoFocusHandler;
    private int autoFocusMessage;
    private final Camera.AutoFocusCallback autoFocusCallback = (success, focused) -> {
        Handler handler = autoFocusHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(autoFocusMessage, AUTO_FOCUS_INTERVAL_MS);
            autoFocusHandler = null;
        }
    };

    public CameraHolder(Context context) {
        this.context = context;
        this.config = new CameraConfig(context);
        this.previewCallback = new PreviewFrameCallback(config, false);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no camera to open");
        }
        camera = opened;
        ReflectionHelper.target = this;
        camera.setPreviewDisplay(holder);
        config.initFromCameraParameters(camera);
        config.setDesiredCameraParameters(camera);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewCallback.callbackHandler = null;
        autoFocusHandler = null;
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj the NV21 bytes). */
    public void requestPreviewFrame(CallbackHandler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.callbackHandler = handler;
            previewCallback.messageWhat = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** With auto focus, focuses now and sends what to handler a while after it is done. */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera == null || !previewing
                || !Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
            return;
        }
        autoFocusHandler = handler;
        autoFocusMessage = what;
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException e) {
            SdkUtils.logError("CameraHolder", "auto focus failed", e);
        }
    }

    /** Turns the torch on or off, where the camera has one. */
    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            SdkUtils.logError("CameraHolder", "torch switch failed", e);
        }
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** The viewfinder frame on the preview surface: a centred square. */
    public Rect getFramingRect() {
        int width = viewWidth;
        int height = viewHeight;
        if (width == 0 || height == 0) {
            Point screen = config.screenResolution != null ? config.screenResolution : StatusBarHelper.screenSize;
            if (screen == null) {
                return null;
            }
            width = screen.x;
            height = screen.y;
        }
        int side = (int) (Math.min(width, height) * FRAME_SHARE);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The viewfinder frame in preview image coordinates. The sensor's image is landscape and shown
     * turned a quarter clockwise on a portrait surface: the image's top edge is the screen's right edge.
     */
    public Rect getFramingRectInPreview() {
        Rect frame = getFramingRect();
        Point preview = config.cameraResolution;
        if (frame == null || preview == null) {
            return null;
        }
        int width = viewWidth != 0 ? viewWidth : config.screenResolution.x;
        int height = viewHeight != 0 ? viewHeight : config.screenResolution.y;
        Rect rect;
        if (height > width && preview.x > preview.y) {
            rect = new Rect(frame.top * preview.x / height, (width - frame.right) * preview.y / width,
                    frame.bottom * preview.x / height, (width - frame.left) * preview.y / width);
        } else {
            rect = new Rect(frame.left * preview.x / width, frame.top * preview.y / height,
                    frame.right * preview.x / width, frame.bottom * preview.y / height);
        }
        rect.intersect(0, 0, preview.x, preview.y);
        return rect;
    }

    /** The viewfinder part of a preview frame (NV21: its first width * height bytes are luminance). */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null || rect.isEmpty()) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
