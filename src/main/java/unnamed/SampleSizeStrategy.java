/*
 * Computes how far to scale a source of i by i2 to fit a target of i3 by i4, and which sample-size
 * rounding goes with that scale. kind picks the rule: 0 fits without enlarging, 1 fills, 2 fits,
 * and any other value keeps the size. The static block builds one shared instance per rule, makes
 * the fill instance the default, and wraps it in a ConfigOption under the Glide downsample option
 * key.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy$SampleSizeRounding;

public final class SampleSizeStrategy {

    public static final SampleSizeStrategy FIT;

    public static final SampleSizeStrategy FIT_NO_UPSCALE;

    public static final SampleSizeStrategy FILL;

    public static final SampleSizeStrategy NO_SCALE;

    public static final SampleSizeStrategy DEFAULT;

    public static final ConfigOption OPTION;

    public static final boolean EXACT_SCALE_SUPPORTED;

    public final int kind;

    static {
        SampleSizeStrategy fit = new SampleSizeStrategy(2);
        FIT = fit;
        SampleSizeStrategy fitNoUpscale = new SampleSizeStrategy(0);
        FIT_NO_UPSCALE = fitNoUpscale;
        SampleSizeStrategy fill = new SampleSizeStrategy(1);
        FILL = fill;
        SampleSizeStrategy noScale = new SampleSizeStrategy(3);
        NO_SCALE = noScale;
        // DEFAULT is the same object as FILL, not a separate instance.
        SampleSizeStrategy defaultStrategy = fill;
        DEFAULT = defaultStrategy;
        OPTION = ConfigOption.withDefault(defaultStrategy, "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy");
        EXACT_SCALE_SUPPORTED = true;
    }

    public SampleSizeStrategy(int i) {
        this.kind = i;
    }

    public final DownsampleStrategy$SampleSizeRounding getSampleSizeRounding(int i, int i2, int i3, int i4) {
        switch (this.kind) {
            case 0:
                // The capped scale is exactly 1.0 only when FIT would not shrink, that is when the
                // target is at least as large as the source. That case uses QUALITY; any other
                // case uses FIT's rounding.
                return getScaleFactor(i, i2, i3, i4) == 1.0f ? DownsampleStrategy$SampleSizeRounding.QUALITY : FIT.getSampleSizeRounding(i, i2, i3, i4);
            case 1:
                return DownsampleStrategy$SampleSizeRounding.QUALITY;
            case 2:
                return EXACT_SCALE_SUPPORTED ? DownsampleStrategy$SampleSizeRounding.QUALITY : DownsampleStrategy$SampleSizeRounding.MEMORY;
            default:
                return DownsampleStrategy$SampleSizeRounding.QUALITY;
        }
    }

    public final float getScaleFactor(int i, int i2, int i3, int i4) {
        switch (this.kind) {
            case 0:
                return Math.min(1.0f, FIT.getScaleFactor(i, i2, i3, i4));
            case 1:
                // Fill takes the larger ratio so that both target edges are covered. For a 100×200
                // source and a 50×50 target, max(0.5, 0.25) gives 0.5.
                return Math.max(((float) i3) / i, ((float) i4) / i2);
            case 2:
                if (EXACT_SCALE_SUPPORTED) {
                    // Fit takes the smaller ratio so that the whole image fits. The same 100×200
                    // source into 50×50 gives 0.25.
                    return Math.min(((float) i3) / i, ((float) i4) / i2);
                }
                int max = Math.max(i2 / i4, i / i3);
                if (max == 0) {
                    return 1.0f;
                }
                return 1.0f / Integer.highestOneBit(max);
            default:
                return 1.0f;
        }
    }
}
