/*
 * Pairs an immutable ByteString with an int offset, both fixed at construction.
 */
package unnamed;

import okio.ByteString;

public final class Segment {
    public final int offset;
    public final ByteString data;

    public Segment(ByteString data, int offset) {
        this.offset = offset;
        this.data = data;
    }
}
