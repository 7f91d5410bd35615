/*
 * Stand-in for the phone's camera (a device) in Robolectric tests: a shadow of android.hardware.Camera
 * (use @Config(shadows = PictureCamera.class)) whose preview, while it runs, answers each request for
 * a preview frame a frame interval later. The frame is the picture in the file named by the system
 * property "scan.camera.picture" (any format javax.imageio reads) as the sensor would see it: the
 * picture is what the user sees upright on a portrait screen, the sensor's landscape image is that
 * turned a quarter, scaled to cover the preview size, in NV21 (luminance, then a neutral colour
 * plane). Without the property, or when the file can't be read, the frames are plain grey.
 */
package device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    public static final String PICTURE_PROPERTY = "scan.camera.picture";
    private static final long FRAME_INTERVAL_MS = 100L;

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback callback;
    private boolean oneShot;
    private boolean frameDue;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        super.setPreviewCallback(previewCallback);
        want(previewCallback, false);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
        super.setOneShotPreviewCallback(previewCallback);
        want(previewCallback, true);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        want(callback, oneShot);
    }

    private void want(Camera.PreviewCallback previewCallback, boolean once) {
        callback = previewCallback;
        oneShot = once;
        if (callback != null && isPreviewing() && !frameDue) {
            frameDue = true;
            main.postDelayed(this::deliver, FRAME_INTERVAL_MS);
        }
    }

    private void deliver() {
        frameDue = false;
        Camera.PreviewCallback target = callback;
        if (target == null || !isPreviewing() || isReleased()) {
            return;
        }
        if (oneShot) {
            callback = null;
        }
        Camera.Size size = getParameters().getPreviewSize();
        target.onPreviewFrame(frame(size.width, size.height), camera);
        want(callback, oneShot);
    }

    /** An NV21 frame of width x height (landscape) showing the picture. */
    static byte[] frame(int width, int height) {
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        BufferedImage picture = picture();
        if (picture == null) {
            return data;
        }
        // the upright view is height wide and width tall; the picture covers it, centred
        int viewWidth = height;
        int viewHeight = width;
        double scale = Math.max((double) viewWidth / picture.getWidth(), (double) viewHeight / picture.getHeight());
        double offsetX = (viewWidth - picture.getWidth() * scale) / 2;
        double offsetY = (viewHeight - picture.getHeight() * scale) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // sensor (x, y) is seen at (viewWidth - 1 - y, x) on the upright view
                int px = (int) ((viewWidth - 1 - y - offsetX) / scale);
                int py = (int) ((x - offsetY) / scale);
                int luminance = 255;
                if (px >= 0 && py >= 0 && px < picture.getWidth() && py < picture.getHeight()) {
                    int rgb = picture.getRGB(px, py);
                    luminance = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                }
                data[y * width + x] = (byte) luminance;
            }
        }
        return data;
    }

    private static BufferedImage picture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            return ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }
}
