/*
 * Mutable holder of integer size, padding and edge values, with no behaviour.
 */
package unnamed;

public final class LayoutMetrics {
    public int height;
    public int width;
    public int padding;
    public int top;
    public int bottom;
    public int left;
    public int right;
}
