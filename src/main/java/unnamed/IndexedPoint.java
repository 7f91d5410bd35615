/*
 * Extends the zxing ResultPoint with a float weight and an int index, both fixed at construction.
 */
package unnamed;

public final class IndexedPoint extends com.google.zxing.ResultPoint {
    public final float weight;
    public final int index;

    public IndexedPoint(float x, float y, float weight, int index) {
        super(x, y);
        this.weight = weight;
        this.index = index;
    }
}
