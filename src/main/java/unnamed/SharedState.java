/*
 * A shared, otherwise empty state object; kind tells its variants apart.
 */
package unnamed;

public final class SharedState {
    public final int kind;

    public SharedState() {
        this(0);
    }

    public SharedState(int kind) {
        this.kind = kind;
    }
}
