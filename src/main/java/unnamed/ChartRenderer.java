/*
 * Base for chart drawers: config is fixed at construction, while decorator can be replaced.
 * Subclasses report their width and height and draw the marker, background and labels.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ChartRenderer {
    public ChartDecorator decorator;
    public final ChartConfig config;

    public ChartRenderer(ChartConfig chartConfig) {
        this.config = chartConfig;
    }

    public abstract void drawMarker(Canvas canvas, Paint paint);

    public abstract void drawBackground(Canvas canvas, float offset);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void drawLabel(Canvas canvas, Paint paint, float x, float y, int index);
}
