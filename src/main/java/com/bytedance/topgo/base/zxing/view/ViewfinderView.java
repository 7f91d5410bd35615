/*
 * Drawn over the scanner's camera preview: the picture outside the viewfinder frame is dimmed, the
 * frame has corner marks and a scan line moving down it, the label (a hint, setLabelText) sits under
 * it, and the points the decoder is finding (addPossibleResultPoint) flash up inside it.
 */
package com.bytedance.topgo.base.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.volcengine.corplink.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHolder;

public final class ViewfinderView extends View {
    /**
     * Delay between redraws of the frame area; each redraw advances the scan line by 3 dp, so the
     * line keeps moving while the view is shown.
     */
    private static final long ANIMATION_DELAY_MS = 20L;
    /**
     * Cap on the queued decoder points; once it is passed, the oldest point is dropped first.
     */
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private final int pointColor;
    private final float cornerLength;
    private final float cornerWidth;
    private final float labelGap;
    private String labelText;
    private int laserOffset;
    /**
     * Written by addPossibleResultPoint and handed over in onDraw, with both guarded by this
     * object's lock; onDraw swaps in a fresh list, so each batch of points is drawn for one frame
     * only.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = ContextCompat.getColor(context, R.color.scan_mask);
        frameColor = ContextCompat.getColor(context, R.color.scan_frame);
        laserColor = ContextCompat.getColor(context, R.color.scan_laser);
        pointColor = ContextCompat.getColor(context, R.color.scan_point);
        cornerLength = dp(18);
        cornerWidth = dp(4);
        labelGap = dp(24);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        labelText = context.getString(R.string.scan_tips);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setLabelText(String text) {
        labelText = text;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    /**
     * Uses postInvalidate rather than invalidate, so it can be called off the UI thread.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no camera holder or no framing rect, nothing is drawn and no redraw is scheduled,
        // so the animation stops until something else invalidates the view.
        CameraHolder camera = CameraHolder.instance;
        Rect frame = camera == null ? null : camera.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four rectangles dim everything outside the frame: full-width bands above and below it,
        // and side pieces level with it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        // The signs of dx and dy point both arms of each corner mark inward from that corner of
        // the frame.
        drawCorner(canvas, frame.left, frame.top, 1, 1);
        drawCorner(canvas, frame.right, frame.top, -1, 1);
        drawCorner(canvas, frame.left, frame.bottom, 1, -1);
        drawCorner(canvas, frame.right, frame.bottom, -1, -1);

        paint.setColor(laserColor);
        // The step wraps at the frame height, and Math.max keeps the modulus from being zero. For
        // example, with height 600 and a step of 9 px (3 dp at density 3), an offset of 594
        // becomes 603 % 600 = 3.
        laserOffset = (laserOffset + (int) dp(3)) % Math.max(1, frame.height());
        canvas.drawRect(frame.left + cornerWidth, frame.top + laserOffset, frame.right - cornerWidth,
                frame.top + laserOffset + dp(2), paint);

        if (labelText != null) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.scan_label));
            canvas.drawText(labelText, width / 2f, frame.bottom + labelGap, paint);
        }

        List<ResultPoint> points;
        // Swapping the list under the lock lets drawing run without holding it while new points
        // keep arriving.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<>();
        }
        Rect preview = camera.getFramingRectInPreview();
        if (preview != null && !preview.isEmpty() && !points.isEmpty()) {
            paint.setColor(pointColor);
            // Portrait screen case. For example, with frame 100..700 by 200..800, preview 800 wide
            // and 600 high, a point (400, 300) lands at x = 700 - 300*600/600 = 400 and y = 200 +
            // 400*600/800 = 500.
            boolean turned = height > width && preview.width() != 0;
            for (ResultPoint point : points) {
                // points are in the cut-out preview image, turned a quarter on portrait screens
                float x = turned ? frame.right - point.getY() * frame.width() / preview.height()
                        : frame.left + point.getX() * frame.width() / preview.width();
                float y = turned ? frame.top + point.getX() * frame.height() / preview.width()
                        : frame.top + point.getY() * frame.height() / preview.height();
                canvas.drawCircle(x, y, dp(3), paint);
            }
        }
        // Only the frame rectangle is invalidated, since the mask and label outside it stay the
        // same between animation steps.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Each corner mark is two rectangles: a horizontal arm cornerLength long and a vertical arm
     * cornerWidth wide. Math.min and Math.max order the edges because negative dx or dy put the
     * far edge before x or y.
     */
    private void drawCorner(Canvas canvas, float x, float y, int dx, int dy) {
        canvas.drawRect(Math.min(x, x + dx * cornerLength), Math.min(y, y + dy * cornerWidth),
                Math.max(x, x + dx * cornerLength), Math.max(y, y + dy * cornerWidth), paint);
        canvas.drawRect(Math.min(x, x + dx * cornerWidth), Math.min(y, y + dy * cornerLength),
                Math.max(x, x + dx * cornerWidth), Math.max(y, y + dy * cornerLength), paint);
    }
}
