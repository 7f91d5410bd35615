/*
 * Each provide call builds a new list of first then second, either of which may be null, and wraps
 * it in a Composite with 0.
 */
package unnamed;

public final class PairedProvider extends BinaryRecord implements Provider {
    public ObjectIdentifier first;
    public Value second;

    @Override
    public final Value provide() {
        ListBuilder builder = new ListBuilder(1);
        builder.add(first);
        builder.add(second);
        return new Composite(0, builder);
    }


}
