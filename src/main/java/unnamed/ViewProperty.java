/*
 * Implements an animatable android.util.Property in two modes, chosen by the constructor. Mode 0
 * is a Float label opacity for an ExtendedFloatingActionButton, working from the button's color
 * list C. Mode 1 reads and writes an ImageView's image matrix through one Matrix that the property
 * owns.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ViewProperty extends Property {
    public final int mode;
    public final Object target;

    public ViewProperty(ButtonHolder target) {
        super(Float.class, "LABEL_OPACITY_PROPERTY");
        this.mode = 0;
        this.target = target;
    }

    @Override // android.util.Property
    public final Object get(Object target) {
        switch (mode) {
            case 0:
                ExtendedFloatingActionButton extendedFloatingActionButton = (ExtendedFloatingActionButton) target;
                // This is the alpha of the full label color for the current drawable state,
                // falling back to the default color of the holder's button.
                int alpha = Color.alpha(extendedFloatingActionButton.C.getColorForState(extendedFloatingActionButton.getDrawableState(), ((ButtonHolder) this.target).button.C.getDefaultColor()));
                return AnimationMath.lerp(0.0f, 1.0f, Color.alpha(extendedFloatingActionButton.getCurrentTextColor()) / 255.0f / alpha);
            default:
                ImageView imageView = (ImageView) target;
                Matrix matrix = (Matrix) this.target;
                // The same Matrix instance is filled and returned on every call, so a caller that
                // keeps the result sees it change on the next get.
                matrix.set(imageView.getImageMatrix());
                return matrix;
        }
    }

    @Override // android.util.Property
    public final void set(Object target, Object value) {
        switch (mode) {
            case 0:
                ExtendedFloatingActionButton extendedFloatingActionButton = (ExtendedFloatingActionButton) target;
                Float f = (Float) value;
                int iF = extendedFloatingActionButton.C.getColorForState(extendedFloatingActionButton.getDrawableState(), ((ButtonHolder) this.target).button.C.getDefaultColor());
                // Scales the color's own alpha by f. For example, alpha 200 and f = 0.5 give fA ≈
                // 0.392, written back as alpha 100.
                float fA = AnimationMath.lerp(0.0f, Color.alpha(iF) / 255.0f, f.floatValue());
                ColorStateList colorStateListValueOf = ColorStateList.valueOf(Color.argb((int) (fA * 255.0f), Color.red(iF), Color.green(iF), Color.blue(iF)));
                // At exactly 1.0 the original color list C is restored, not the single-color list
                // built above.
                if (f.floatValue() == 1.0f) {
                    extendedFloatingActionButton.f(extendedFloatingActionButton.C);
                    return;
                } else {
                    extendedFloatingActionButton.f(colorStateListValueOf);
                    return;
                }
            default:
                ((ImageView) target).setImageMatrix((Matrix) value);
                return;
        }
    }

    public ViewProperty() {
        super(Matrix.class, "imageMatrixProperty");
        this.mode = 1;
        this.target = new Matrix();
    }
}
