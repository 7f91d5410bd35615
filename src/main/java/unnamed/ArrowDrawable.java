/*
 * Drawable that paints a downward arrow with the inherited paint and rebuilds its path only when
 * the width or height of the bounds changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

public final class ArrowDrawable extends BasePaintDrawable {
    public final Path arrowPath = new Path();
    public int cachedHeight = 0;
    public int cachedWidth = 0;

    public ArrowDrawable() {
    }

    // Downward arrow: the head's tip at the bottom centre, the stem up to the top edge.
    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        int width = bounds.width();
        int height = bounds.height();
        int i = this.cachedWidth;

        // cachedWidth and cachedHeight start at 0, so a first draw with zero-size bounds keeps the
        // empty path.
        if (i != width || this.cachedHeight != height) {
            // Thickness scales with width. Example: width 225 gives arrowWidth 30, halfArrowWidth
            // about 21.2 and halfStem 15; with height 225, stemBottom is 225 - 42.4 - 15, about
            // 167.6.
            int arrowWidth = (width * 30) / 225;
            this.arrowPath.reset();
            float halfArrowWidth = ((float) arrowWidth) * 0.70710677f;
            float halfWidth = ((float) width) / 2.0f;
            float halfHeight = ((float) height) / 2.0f;
            this.arrowPath.moveTo(halfWidth, (float) height);
            this.arrowPath.lineTo(0.0f, halfHeight);
            this.arrowPath.lineTo(halfArrowWidth, halfHeight - halfArrowWidth);
            float halfStem = ((float) arrowWidth) / 2.0f;
            float stemBottom = ((float) height) - ((float) arrowWidth) / 0.70710677f - halfStem;
            this.arrowPath.lineTo(halfWidth - halfStem, stemBottom);
            this.arrowPath.lineTo(halfWidth - halfStem, 0.0f);
            this.arrowPath.lineTo(halfWidth + halfStem, 0.0f);
            this.arrowPath.lineTo(halfWidth + halfStem, stemBottom);
            this.arrowPath.lineTo(((float) width) - halfArrowWidth, halfHeight - halfArrowWidth);
            this.arrowPath.lineTo((float) width, halfHeight);
            this.arrowPath.close();
            // The size is stored only after a rebuild, so later draws at the same size reuse the
            // path.
            this.cachedWidth = width;
            this.cachedHeight = height;
        }

        Path path = this.arrowPath;
        canvas.drawPath(path, this.paint);
    }
}
