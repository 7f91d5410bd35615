/*
 * One data slot (DefaultHolder2.DEFAULT_INSTANCE).
 */
package unnamed;

public final class HolderValue {
    public Object data;
}
