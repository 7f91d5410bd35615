/*
 * How the camera is set up for scanning: the preview size (cameraResolution, landscape as the sensor
 * gives it) is the supported one whose shape is closest to the screen's, the largest of those that are
 * not bigger than the screen; the preview is shown turned to portrait, focus is continuous or auto.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

public final class CameraConfig {
    private final Context context;
    public Point screenResolution;
    public Point cameraResolution;

    public CameraConfig(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        // A screen size already known to StatusBarHelper is used first; only without it are the
        // display metrics read.
        Point screen = StatusBarHelper.screenSize;
        if (screen == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screen = new Point(metrics.widthPixels, metrics.heightPixels);
        }
        screenResolution = screen;
        Camera.Parameters parameters = camera.getParameters();
        // The screen's long and short sides are passed rather than x and y, because preview sizes
        // are compared in the sensor's landscape form.
        cameraResolution = bestPreviewSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize(),
                Math.max(screen.x, screen.y), Math.min(screen.x, screen.y));
    }

    public void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // Continuous focus is preferred; auto is the fallback, and
            // CameraHolder.requestAutoFocus only focuses when the mode is auto; with neither the
            // focus mode stays as it was.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // The sensor's landscape image is shown turned a quarter to fit a portrait surface;
        // getFramingRectInPreview assumes exactly this turn when mapping the viewfinder back.
        camera.setDisplayOrientation(90);
    }

    private static Point bestPreviewSize(List<Camera.Size> sizes, Camera.Size current, int screenLong, int screenShort) {
        // The fallback is the camera's current preview size, or the screen size without one; it is
        // returned unchanged when no listed size qualifies.
        Point best = current == null ? new Point(screenLong, screenShort) : new Point(current.width, current.height);
        if (sizes == null || sizes.isEmpty()) {
            return best;
        }
        float screenRatio = (float) screenLong / screenShort;
        float bestDiff = Float.MAX_VALUE;
        int bestArea = 0;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            // Sizes longer than the screen, or with a short side under 240 pixels, are never
            // chosen.
            if (longSide > screenLong || shortSide < 240) {
                continue;
            }
            float diff = Math.abs((float) longSide / shortSide - screenRatio);
            int area = longSide * shortSide;
            // Shapes within 0.01 count as ties, and the larger area wins. On a 1920x1080 screen
            // (ratio 1.778), 1280x720 and 1920x1080 both differ by 0, so 1920x1080 wins; 1440x1080
            // differs by 0.444 and loses.
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && area > bestArea)) {
                bestDiff = diff;
                bestArea = area;
                best = new Point(size.width, size.height);
            }
        }
        return best;
    }
}
