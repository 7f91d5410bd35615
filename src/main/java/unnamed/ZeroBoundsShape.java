/*
 * Shape layer that takes up no space and draws nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class ZeroBoundsShape extends ShapeDrawable {
    public ZeroBoundsShape(ShapeConfig shapeConfig, ShapeSize shapeSize) {
        super(shapeConfig, shapeSize);
    }

    @Override // unnamed.ShapeDrawable
    public final void getBounds(RectF rectF, Matrix matrix, boolean z) {
        // The parent still computes the bounds first; the rectangle is then overwritten with
        // zeros.
        super.getBounds(rectF, matrix, z);
        rectF.set(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override // unnamed.ShapeDrawable
    public final void drawLayer(Canvas canvas, Matrix matrix, int i) {
    }
}
