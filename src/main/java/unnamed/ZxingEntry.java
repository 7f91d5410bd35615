/*
 * The scanner's camera session for ScannerNativeActivity (which sets up its fields in onCreate and
 * onResume): once the preview surface exists (surfaceCreated) the camera is opened on it
 * (initCamera), the decode thread started (decodeHandler) and a preview session run (captureHandler)
 * that feeds frames to it; a code read from a frame beeps and goes to the callback (handleDecode).
 * decodeBitmap reads a code from a picked picture instead. The flashlight button switches the torch;
 * timer closes a scanner left idle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.bytedance.topgo.activity.ScannerNativeActivity;
import com.bytedance.topgo.base.zxing.view.ViewfinderView;
import com.google.zxing.Result;
import com.volcengine.corplink.R;

import java.io.IOException;

public final class ZxingEntry implements SurfaceHolder.Callback {
    private static final String TAG = "ZxingEntry";
    /** After a code the scanner stayed open for (one it does not take), scanning goes on after this. */
    private static final long RESCAN_DELAY_MS = 1500L;

    public final ScannerNativeActivity activity;
    public final View rootView;
    public final ScanResultCallback callback;
    public ImageButton flashButton;
    public boolean flashOn;
    public final View.OnClickListener flashClickListener = view -> toggleFlash();
    public ViewfinderView viewfinderView;
    public boolean hasSurface;
    public DecodeResult timer;
    public CaptureHandler captureHandler;
    public QrCodeDecoder decodeHandler;
    public SurfaceView surfaceView;
    public boolean playBeep;
    public MediaPlayer mediaPlayer;
    public final MediaPlayer.OnCompletionListener beepListener = player -> player.seekTo(0);
    /** Takes results (set on resume; a result is taken once). */
    public boolean active;

    public ZxingEntry(ScannerNativeActivity activity, View rootView, ScanResultCallback callback) {
        this.activity = activity;
        this.rootView = rootView;
        this.callback = callback;
    }

    public void initCamera(SurfaceHolder holder) {
        try {
            CameraHolder.instance.openDriver(holder);
        } catch (IOException | RuntimeException e) {
            SdkUtils.logError(TAG, "failed to open the camera", e);
            // Without the permission the scanner's own dialog speaks; a granted camera that can't
            // be opened (held by another app) is told here.
            if (AppSupport.hasPermission(activity, "android.permission.CAMERA")) {
                ToastUtils.show(R.string.scan_camera_unavailable);
            }
            return;
        }
        if (decodeHandler == null) {
            decodeHandler = new QrCodeDecoder(this);
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
        if (flashOn) {
            CameraHolder.instance.setTorch(true);
        }
        timer.onActivity();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** A code was read from a preview frame. */
    public void handleDecode(Result result) {
        CaptureHandler handler = captureHandler;
        if (handler != null) {
            handler.pause();
        }
        if (!active) {
            return;
        }
        active = false;
        timer.onActivity();
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        callback.onSuccess(new ScanResult(result.getText()));
        if (!activity.isFinishing()) {
            viewfinderView.postDelayed(this::rescan, RESCAN_DELAY_MS);
        }
    }

    private void rescan() {
        CaptureHandler handler = captureHandler;
        if (handler != null && CoroutineDispatchers.isAlive(activity)) {
            active = true;
            handler.restartPreviewAndDecode();
        }
    }

    /** Reads a code from a picture off the main thread; the callback hears of it on the main thread. */
    public void decodeBitmap(Bitmap bitmap) {
        new Thread(() -> {
            String text = QrCodeDecoder.decodePicture(bitmap);
            activity.runOnUiThread(() -> {
                if (text == null) {
                    callback.onFailed();
                } else {
                    callback.onSuccess(new ScanResult(text));
                }
            });
        }, "ZxingEntry-picture").start();
    }

    private void toggleFlash() {
        flashOn = !flashOn;
        CameraHolder.instance.setTorch(flashOn);
        flashButton.setSelected(flashOn);
    }
}
