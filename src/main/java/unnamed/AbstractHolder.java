/*
 * Abstract BaseLayer subtype that adds no members; its constructor only calls the base.
 */
package unnamed;

public abstract class AbstractHolder extends BaseLayer {
    public AbstractHolder() {
        super();
    }
}
