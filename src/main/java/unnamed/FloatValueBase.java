/*
 * A float value built over a FloatValueSource; subclasses say what getValue returns.
 */
package unnamed;

public abstract class FloatValueBase {
    public final FloatValueSource source;

    public FloatValueBase(FloatValueSource source) {
        this.source = source;
    }

    public abstract float getValue();
}
