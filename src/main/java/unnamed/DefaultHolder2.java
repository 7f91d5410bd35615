/*
 * Holds one shared HolderValue with null data, created once when the class loads.
 */
package unnamed;

public abstract class DefaultHolder2 {
    public static final HolderValue DEFAULT_INSTANCE;

    static {
        HolderValue holderValue = new HolderValue();
        holderValue.data = null;
        DEFAULT_INSTANCE = holderValue;
    }
}
