/*
 * Holds one shared KindedObject built with kind 1.
 */
package unnamed;

public abstract class DefaultInstances {
    public static final KindedObject DEFAULT_ARGS = new KindedObject(1);
}
