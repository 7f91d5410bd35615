/*
 * Pairs an int version with a byte array payload. The array is stored as given.
 */
package unnamed;

public final class ByteBundle {
    public final int version;
    public final byte[] payload;

    public ByteBundle(int version, byte[] payload) {
        this.version = version;
        this.payload = payload;
    }
}
