/*
 * Mutable holder that hands out its value, needs no cleanup on release, and describes itself by
 * writing that value.
 */
package unnamed;

public final class ObjectHolder implements ValueSource, Marker {
    public Object value;

    @Override
    public void release() {
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void describeTo(Describer describer) {
        ((DescriptionWriter) describer).writeValue(this.value);
    }
}
