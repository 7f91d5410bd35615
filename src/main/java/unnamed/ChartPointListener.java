/*
 * Hears a touch on a point of a chart: the point's id (its index in the series) and where it is
 * drawn.
 */
package unnamed;

public interface ChartPointListener {
    void onChartPoint(Object id, float x, float y);
}
