/*
 * Interpolates keyframe values of three kinds chosen by the constructor: 1 for PointF, 2 for
 * MutablePoint, and any other value for GradientColor. One result object is created up front and
 * overwritten on every call, so callers must copy a returned value before the next call if they
 * need to keep it. When a resolver is set, it is asked first, and a non-null answer replaces the
 * built-in interpolation. Missing start or end values throw IllegalStateException.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public final class KeyframeInterpolator extends BaseKeyframeAnimation {
    public final int kind;
    public final Object value;

    /**
     * kind also selects the branch in interpolateValue. Only 0 reaches the gradient case there,
     * while constructor types other than 1 and 2 all allocate a gradient.
     */
    public KeyframeInterpolator(List keyframes, int type) {
        super(keyframes);
        this.kind = type;
        switch (type) {
            case 1:
                this.value = new PointF();
                return;
            case 2:
                this.value = new MutablePoint();
                return;
            default:
                // The gradient arrays are sized from the first keyframe's start value. For
                // example, 3 colours give 3 positions and 3 colours, and a null start gives 0. The
                // list must not be empty.
                GradientColor startValue = (GradientColor) ((Keyframe) keyframes.get(0)).startValue;
                int length = startValue == null ? 0 : startValue.colors.length;
                this.value = new GradientColor(new float[length], new int[length]);
        }
    }

    @Override
    public final Object interpolateValue(Keyframe keyframe, float f) {
        Object obj;
        switch (this.kind) {
            case 0:
                GradientColor start = (GradientColor) keyframe.startValue;
                GradientColor end = (GradientColor) keyframe.endValue;
                // Every keyframe's gradients must have no more stops than the first one had,
                // because the reused result arrays are never resized.
                GradientColor result = (GradientColor) this.value;
                int length = start.colors.length;
                int length2 = end.colors.length;
                // Start and end must have equal stop counts, or IllegalArgumentException reports
                // both counts.
                if (length != length2) {
                    throw new IllegalArgumentException("Cannot interpolate between gradients. Lengths vary (" + start.colors.length + " vs " + end.colors.length + ")");
                } else {
                    for (int i = 0; i < start.colors.length; i++) {
                        result.positions[i] = PointMath.lerp(start.positions[i], end.positions[i], f);
                        // Positions use PointMath.lerp, and colours use AndroidVersion.lerpInt
                        // with the fraction passed first.
                        result.colors[i] = AndroidVersion.lerpInt(f, start.colors[i], end.colors[i]);
                    }
                    obj = result;
                }
                return obj;
            case 1:
                // The same fraction drives both axes here. interpolateSpatial can pass separate x
                // and y fractions instead.
                return interpolatePoint(keyframe, f, f, f);
            default:
                Object startValue = keyframe.startValue;
                if (startValue != null) {
                    Object endValue = keyframe.endValue;
                    if (endValue != null) {
                        MutablePoint startPoint = (MutablePoint) startValue;
                        MutablePoint endPoint = (MutablePoint) endValue;
                        // The resolver receives the frame range, both endpoints, the fraction, the
                        // current progress and defaultValue. A null result falls back to plain
                        // interpolation.
                        if (this.resolver != null) {
                            float endFrame = keyframe.endFrame;
                            MutablePoint resolved = (MutablePoint) this.resolver.bindAndResolve(keyframe.startFrame, endFrame, startPoint, endPoint, f, getProgressValue(), this.defaultValue);
                            if (resolved != null) {
                                return resolved;
                            }
                        }
                        float x = PointMath.lerp(startPoint.x, endPoint.x, f);
                        float y = PointMath.lerp(startPoint.y, endPoint.y, f);
                        // The shared MutablePoint is updated in place and returned.
                        MutablePoint result2 = (MutablePoint) this.value;
                        result2.x = x;
                        result2.y = y;
                        return result2;
                    }
                }
                // Reached when either end of the keyframe is null.
                throw new IllegalStateException("Missing values for keyframe.");
        }
    }

    @Override
    public Object interpolateSpatial(Keyframe keyframe, float f, float f2, float f3) {
        switch (this.kind) {
            case 1:
                return interpolatePoint(keyframe, f, f2, f3);
        }
        return super.interpolateSpatial(keyframe, f, f2, f3);
    }

    public PointF interpolatePoint(Keyframe keyframe, float f, float f2, float f3) {
        Object startValue = keyframe.startValue;
        if (startValue != null) {
            Object endValue = keyframe.endValue;
            if (endValue != null) {
                PointF startPoint = (PointF) startValue;
                PointF endPoint = (PointF) endValue;
                if (this.resolver != null) {
                    float endFrame = keyframe.endFrame;
                    PointF resolved = (PointF) this.resolver.bindAndResolve(keyframe.startFrame, endFrame, startPoint, endPoint, f, getProgressValue(), this.defaultValue);
                    if (resolved != null) {
                        return resolved;
                    }
                }
                PointF result = (PointF) this.value;
                // x uses fraction f2 and y uses f3, both computed from the start and end
                // coordinates. The result is written into the shared PointF.
                result.set(LogUtils.interpolate(endPoint.x, startPoint.x, f2, startPoint.x), LogUtils.interpolate(endPoint.y, startPoint.y, f3, startPoint.y));
                return result;
            }
        }
        throw new IllegalStateException("Missing values for keyframe.");
    }
}
