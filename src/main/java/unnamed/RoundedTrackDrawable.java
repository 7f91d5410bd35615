/*
 * Draws a horizontal progress track with rounded ends. drawBackground must run first each frame:
 * it centres and flips the canvas and records the width, current height and corner inset that
 * drawLabel and drawMarker read. Both drawing methods paint a filled rectangle between two x
 * positions and close each end with drawCap. Track height and corner radius scale with the
 * show/hide fraction, so a half-shown track is half as thick with half the rounding.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class RoundedTrackDrawable extends ChartRenderer {
    /**
     * Replaced by the clip width in drawBackground; 300 applies only if drawing happens before
     * that call.
     */
    public float width = 300.0f;
    public float trackInset;
    public float trackHeight;

    public RoundedTrackDrawable(LinearTrackSpec spec) {
        super(spec);
    }

    /**
     * Draws one rounded end at x covering -radius to 0 horizontally; for the end cap the canvas is
     * turned 180 degrees so the same shape faces the other way. A middle rectangle fills between
     * two quarter-circle wedges. With radius equal to half the thickness, top and bottom are both
     * 0 and the cap is a half disc.
     */
    public static void drawCap(Canvas canvas, Paint paint, float thickness, float radius, float x, boolean start, RectF corner) {
        canvas.save();
        canvas.translate(x, 0.0f);
        if (!start) {
            canvas.rotate(180.0f);
        }
        float half = (-thickness) / 2.0f;
        float top = radius + half;
        float bottom = thickness / 2.0f - radius;
        canvas.drawRect(-radius, top, 0.0f, bottom, paint);
        // The inner save lets the top-corner translation be undone, so the bottom offset is
        // measured from x again.
        canvas.save();
        canvas.translate(0.0f, top);
        canvas.drawArc(corner, 180.0f, 90.0f, true, paint);
        canvas.restore();
        canvas.translate(0.0f, bottom);
        canvas.drawArc(corner, 180.0f, -90.0f, true, paint);
        canvas.restore();
    }

    @Override // unnamed.ChartRenderer
    public final int getHeight() {
        return ((LinearTrackSpec) this.config).trackThickness;
    }

    @Override // unnamed.ChartRenderer
    public final int getWidth() {
        return -1;
    }

    @Override // unnamed.ChartRenderer
    public final void drawBackground(Canvas canvas, float fraction) {
        Rect clipBounds = canvas.getClipBounds();
        this.width = clipBounds.width();
        // Half the clip height beyond the track is added to the centre, which puts the track
        // against the bottom edge. For example, clip height 20 and thickness 4 give 8, so the
        // centre lands at y 18 and the band covers 16 to 20.
        float max = Math.max(0.0f, (clipBounds.height() - ((LinearTrackSpec) this.config).trackThickness) / 2.0f);
        float left = clipBounds.left + (clipBounds.width() / 2.0f);
        float top = clipBounds.top + (clipBounds.height() / 2.0f);
        LinearTrackSpec spec = (LinearTrackSpec) this.config;
        float thickness = spec.trackThickness;
        canvas.translate(left, top + max);
        if (spec.inverse) {
            canvas.scale(-1.0f, 1.0f);
        }
        // The vertical flip makes the track grow from the opposite edge for these show and hide
        // behaviours.
        if ((this.drawable.isShowing() && spec.showBehavior == 1) || (this.drawable.isHiding() && spec.hideBehavior == 2)) {
            canvas.scale(1.0f, -1.0f);
        }
        if (this.drawable.isShowing() || this.drawable.isHiding()) {
            // While showing or hiding, the band is shifted toward its anchor edge. Thickness 4 at
            // fraction 0.5 moves it by -1, matching the half-height track recorded below.
            canvas.translate(0.0f, ((fraction - 1.0f) * spec.trackThickness) / 2.0f);
        }
        float trackWidth = this.width;
        canvas.clipRect((-trackWidth) / 2.0f, (-thickness) / 2.0f, trackWidth / 2.0f, thickness / 2.0f);
        this.trackHeight = spec.trackThickness * fraction;
        this.trackInset = spec.cornerRadius * fraction;
    }

    @Override // unnamed.ChartRenderer
    public final void drawLabel(Canvas canvas, Paint paint, float startFraction, float endFraction, int color) {
        // Equal fractions mean an empty segment; returning here avoids drawing two caps with
        // nothing between them.
        if (startFraction == endFraction) {
            return;
        }
        float trackWidth = this.width;
        float inset = this.trackInset;
        // Positions are measured along the width left after reserving one inset per side. Width
        // 300, inset 10 and fractions 0.25 to 0.5 give 70 and 140 from origin -140, so x runs from
        // -70 to 0, and the caps reach out by the inset.
        float start = (trackWidth - (inset * 2.0f)) * startFraction;
        float end = (trackWidth - (inset * 2.0f)) * endFraction;
        float origin = ((-trackWidth) / 2.0f) + inset;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
        float height = this.trackHeight;
        canvas.drawRect(origin + start, (-height) / 2.0f, origin + end, height / 2.0f, paint);
        float radius = this.trackInset;
        RectF corner = new RectF(-radius, -radius, radius, radius);
        drawCap(canvas, paint, this.trackHeight, this.trackInset, origin + start, true, corner);
        drawCap(canvas, paint, this.trackHeight, this.trackInset, origin + end, false, corner);
    }

    @Override // unnamed.ChartRenderer
    public final void drawMarker(Canvas canvas, Paint paint) {
        LinearTrackSpec spec = (LinearTrackSpec) this.config;
        // Uses the track colour with the drawable's alpha applied; the band runs symmetrically
        // between the insets on both sides.
        int color = AndroidVersion.withAlpha(spec.trackColor, this.drawable.alpha);
        float left = ((-this.width) / 2.0f) + this.trackInset;
        float right = -left;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
        float height = this.trackHeight;
        canvas.drawRect(left, (-height) / 2.0f, right, height / 2.0f, paint);
        float radius = this.trackInset;
        RectF corner = new RectF(-radius, -radius, radius, radius);
        drawCap(canvas, paint, this.trackHeight, this.trackInset, left, true, corner);
        drawCap(canvas, paint, this.trackHeight, this.trackInset, right, false, corner);
    }
}
