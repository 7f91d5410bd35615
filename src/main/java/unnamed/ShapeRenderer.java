/*
 * Content element that draws itself on a canvas with a matrix and alpha, and transforms a bounds
 * rectangle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface ShapeRenderer extends ContentElement {
    void drawShape(Canvas canvas, Matrix shapeMatrix, int shapeAlpha);

    void transformBounds(RectF rect, Matrix shapeMatrix, boolean endLayerIsMask);
}
