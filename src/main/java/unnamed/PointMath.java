/*
 * Small helpers for floats, points and key-path matching.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;

public abstract class PointMath {
    public static final PointF TEMP_POINT = new PointF();

    public static float lerp(float f, float f2, float f3) {
        return SharedOps.multiplyDifferenceAdd(f2, f, f3, f);
    }

    public static float clamp(float f, float f2, float f3) {
        // With f2 ≤ f3 the result lies in [f2, f3], so clamp(5, 0, 3) gives 3; with f2 > f3 the
        // result is always f2.
        return Math.max(f2, Math.min(f3, f));
    }

    public static void resolveKeyPath(ElementPath path, int depth, ArrayList list, ElementPath parent, PathElement element) {
        // Adds at most one entry. When the element's name matches at depth, it appends a path
        // built from parent plus that name, with the element attached.
        if (path.matches(depth, element.getName())) {
            String name = element.getName();
            ElementPath child = new ElementPath(parent);
            child.keys.add(name);
            ElementPath resolved = new ElementPath(child);
            resolved.resolvedElement = element;
            list.add(resolved);
        }
    }

    public static int floorMod(float f, float f2) {
        // Both arguments are cut toward zero to int first, so 7.9 becomes 7; the divisor must not
        // cut down to 0.
        int x = (int) f;
        int divisor = (int) f2;
        int quotient = x / divisor;
        int sameSign = (x ^ divisor) >= 0 ? 1 : 0;
        int remainder = x % divisor;
        // Floor division: step the quotient down when the signs differ and the division is inexact
        return x - divisor * (sameSign == 0 && remainder != 0 ? quotient - 1 : quotient);
    }

    public static PointF addPoints(PointF pointF, PointF pointF2) {
        // Returns a new point and leaves both inputs unchanged.
        return new PointF(pointF.x + pointF2.x, pointF.y + pointF2.y);
    }
}
