/*
 * Builds an edge along y = 0 that ends at x and dips around a cradle centred at centerX + y. It
 * also draws rounded corners where the edge meets the cradle. When there is no bubble, or the
 * mapped centre sits at or below the radius, the edge is a straight line. Otherwise it draws a
 * corner arc, the cradle, and a mirrored corner arc, in that order.
 */
package unnamed;

public final class CradleShape extends SafeModeHelper implements Cloneable {
    public float centerX;
    public float bubbleHeight;
    public float gapWidth;
    public float edgeLength;
    public float cradleRadius;
    public float cradleVerticalOffset;

    public final void setCradleVerticalOffset(float cradleVerticalOffset) {
        // Zero is accepted; only negative values throw.
        if (cradleVerticalOffset < 0.0f) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        } else {
            this.cradleVerticalOffset = cradleVerticalOffset;
        }
    }

    @Override
    public final void moveToPoint(float x, float y, float scale, PathBuilder corners) {
        if (this.bubbleHeight == 0.0f) {
            corners.lineTo(x, 0.0f);
        } else {
            // Example: bubbleHeight 56 and gapWidth 4 give radius (56 + 8) / 2 = 32.
            float radius = (this.bubbleHeight + (2 * this.gapWidth)) / 2.0f;
            float scaledEdgeLength = scale * this.edgeLength;
            float centerX = this.centerX + y;
            float mappedCenterY = Interpolation.blend(1.0f, scale, radius, scale * this.cradleVerticalOffset);
            // This check keeps mappedCenterY below radius, so for non-negative lengths stubLegB
            // stays under stubHypotenuse and the square root below is real.
            if (mappedCenterY / radius >= 1.0f) {
                corners.lineTo(x, 0.0f);
            } else {
                float scaledCradleRadius = this.cradleRadius * scale;
                // A cradleRadius of -1, or one within 0.1 of half the bubble height, counts as
                // default and draws the cradle as one circular arc. Any other value draws two
                // smaller arcs joined by a line, with mappedCenterY forced to 0 and 1.75 degrees
                // added to the inner angle.
                boolean hasDefaultRadius = this.cradleRadius == -1.0f || Math.abs(2 * this.cradleRadius - this.bubbleHeight) < 0.1f;
                float reduceDegreeForMargin = 0.0f;
                if (!hasDefaultRadius) {
                    reduceDegreeForMargin = 1.75f;
                    mappedCenterY = 0.0f;
                }

                float stubHypotenuse = radius + scaledEdgeLength;
                float stubLegB = mappedCenterY + scaledEdgeLength;
                // The corner circle's centre sits at y = scaledEdgeLength and the cradle's centre
                // at y = -mappedCenterY. The two circles touch, so their centres are radius +
                // scaledEdgeLength apart. Example: radius 32, edge 8 and mappedCenterY 16 give
                // legs 24 and sqrt(1600 - 576) = 32. That makes the outer angle atan(32/24) ≈
                // 53.13 and the inner angle ≈ 36.87.
                float stubLegA = (float)Math.sqrt(stubHypotenuse * stubHypotenuse - stubLegB * stubLegB);
                float stubOuterX = centerX - stubLegA;
                float stubInnerX = centerX + stubLegA;
                float stubOuterDegree = (float)Math.toDegrees(Math.atan(stubLegA / stubLegB));
                float stubInnerDegree = 90.0f - stubOuterDegree + reduceDegreeForMargin;
                corners.lineTo(stubOuterX, 0.0f);
                float circleLeft = stubOuterX - scaledEdgeLength;
                float circleRight = stubOuterX + scaledEdgeLength;
                // The arc starts at 270, the top of the corner circle at y = 0, and turns by the
                // outer angle to meet the cradle.
                corners.addArc(circleLeft, 0.0f, circleRight, 2 * scaledEdgeLength, 270.0f, stubOuterDegree);
                if (hasDefaultRadius) {
                    circleLeft = centerX - radius;
                    circleRight = centerX + radius;
                    // With the example angles, this starts at 143.13 and sweeps -106.26, which is
                    // symmetric about the bottom of the cradle circle.
                    corners.addArc(circleLeft, -radius - mappedCenterY, circleRight, radius - mappedCenterY, 180.0f - stubInnerDegree, stubInnerDegree * 2.0f - 180.0f);
                } else {
                    float cradleInnerTop = -(scaledCradleRadius + this.gapWidth);
                    float cradleInnerLeft = centerX - radius;
                    float cradleInnerRight = 2 * scaledCradleRadius + this.gapWidth + cradleInnerLeft;
                    float cradleInnerBottom = scaledCradleRadius + this.gapWidth;
                    corners.addArc(cradleInnerLeft, cradleInnerTop, cradleInnerRight, cradleInnerBottom, 180.0f - stubInnerDegree, (stubInnerDegree * 2.0f - 180.0f) / 2.0f);
                    float cradleOuterRight = centerX + radius;
                    corners.lineTo(cradleOuterRight - (this.gapWidth / 2.0f + scaledCradleRadius), this.gapWidth + scaledCradleRadius);
                    float cradleOuterTop = -(scaledCradleRadius + this.gapWidth);
                    float cradleOuterLeft = cradleOuterRight - (2 * scaledCradleRadius + this.gapWidth);
                    float cradleOuterBottom = scaledCradleRadius + this.gapWidth;
                    corners.addArc(cradleOuterLeft, cradleOuterTop, cradleOuterRight, cradleOuterBottom, 90.0f, stubInnerDegree - 90.0f);
                }

                circleLeft = stubInnerX - scaledEdgeLength;
                circleRight = stubInnerX + scaledEdgeLength;
                // This mirrors the first corner: it ends at 270, back on y = 0, so the final line
                // continues the flat edge.
                corners.addArc(circleLeft, 0.0f, circleRight, 2 * scaledEdgeLength, 270.0f - stubOuterDegree, stubOuterDegree);
                corners.lineTo(x, 0.0f);
            }
        }
    }

    public CradleShape(int i) {
        super(i);
    }
}
