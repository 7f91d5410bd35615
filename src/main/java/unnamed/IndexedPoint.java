package unnamed;

public final class IndexedPoint extends Point2D {
    public final float weight;
    public final int index;

    public IndexedPoint(float x, float y, float weight, int index) {
        super(x, y);
        this.weight = weight;
        this.index = index;
    }
}
