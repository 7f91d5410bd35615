/*
 * Animation property that exposes a ScaleTarget's scale multiplied by 10000. A scale of 0.5
 * therefore animates as 5000, and writing 5000 stores 0.5.
 */
package unnamed;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

public final class ScaleProperty extends FloatPropertyCompat {
    public ScaleProperty(String str) {
        super(str);
    }

    @Override // androidx.dynamicanimation.animation.FloatPropertyCompat
    public final float getValue(Object obj) {
        return ((ScaleTarget) obj).scale * 10000.0f;
    }

    @Override // androidx.dynamicanimation.animation.FloatPropertyCompat
    public final void setValue(Object obj, float f) {
        ScaleTarget scaleTarget = (ScaleTarget) obj;
        scaleTarget.scale = f / 10000.0f;
        // The target is redrawn after each write so that the new scale shows.
        scaleTarget.invalidateSelf();
    }
}
