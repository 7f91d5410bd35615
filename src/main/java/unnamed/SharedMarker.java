/*
 * A shared marker object, compared by identity; kind tells its variants apart.
 */
package unnamed;

public final class SharedMarker {
    public final int kind;

    public SharedMarker(int kind) {
        this.kind = kind;
    }
}
