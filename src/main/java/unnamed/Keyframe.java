/*
 * Holds one animation segment: a start and end value, the frame where it begins, an optional end
 * frame, and either one interpolator or separate x and y interpolators. The progress getters turn
 * frame numbers into fractions of the owning composition's frame range. Each getter computes its
 * fraction on first use and caches it. A keyframe built from a single value has no composition, so
 * it spans progress 0 to 1 and counts as static.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class Keyframe {
    public final LottieComposition composition;
    public final float startFrame;

    /**
     * May be null. When it is null and a composition is present, getEndProgress reports 1, so the
     * segment runs to the composition's end.
     */
    public Float endFrame;

    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final Interpolator interpolator;

    public final Object startValue;
    public Object endValue;
    public float cachedStartValue = -3.9876458E06F;
    public float cachedEndValue = -3.9876458E06F;
    public int cachedStartInt = 784923401;
    public int cachedEndInt = 784923401;

    /**
     * Float.MIN_VALUE marks a value not yet computed. Each getter fills its field once and returns
     * the stored number after that.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;
    public PointF startPoint = null;
    public PointF endPoint = null;

    public Keyframe(LottieComposition composition, Object startValue,
            Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        xInterpolator = null;
        yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, Object startValue,
            Object endValue, Interpolator xInterpolator,
            Interpolator yInterpolator, float startFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = null;
    }

    public Keyframe(LottieComposition composition, Object startValue,
            Object endValue, Interpolator interpolator,
            Interpolator xInterpolator, Interpolator yInterpolator,
            float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Create a keyframe with only one value.
     */
    public Keyframe(Object value) {
        // With no composition the progress getters return 0 and 1 without reading the frame fields
        // set below.
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public final boolean isStatic() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    public final float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Example: composition frames 0 to 100 and startFrame 25 give (25 - 0) / (100 - 0) =
            // 0.25. If the composition's start and end frames are equal, the float division gives
            // infinity or NaN instead of throwing.
            startProgress = (startFrame - composition.startFrame) / (composition.endFrame - composition.startFrame);
        }
        return startProgress;
    }

    public final float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                float durationFrames = endFrame - startFrame;
                float totalCompDuration = composition.endFrame - composition.startFrame;
                // Adds the segment's share of the composition to its start. With composition
                // frames 0 to 100, startFrame 25 and endFrame 50, the result is 25 / 100 + 0.25 =
                // 0.5.
                endProgress = (durationFrames / totalCompDuration) + startProgress;
            }
        }
        return endProgress;
    }

    @Override public final String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
