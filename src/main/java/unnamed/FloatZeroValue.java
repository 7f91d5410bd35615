/*
 * Supplies a constant 0.0f as its value, whatever source it was built with.
 */
package unnamed;

public final class FloatZeroValue extends FloatValueBase {
    @Override
    public final float getValue() {
        return 0.0f;
    }

    public FloatZeroValue(FloatValueSource source) {
        super(source);
    }
}
