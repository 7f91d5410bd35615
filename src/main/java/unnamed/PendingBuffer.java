/*
 * Records the APM log buffer could not write to a file (ObjectHolder2's kind 11 flush), copied so
 * they can be kept in memory (BufferCacheHolder) until a later flush.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class PendingBuffer {
    public final byte[] data;

    private PendingBuffer(byte[] data) {
        this.data = data;
    }

    /** The buffer's remaining bytes; null when there are none. */
    public static PendingBuffer from(ByteBuffer buffer) {
        if (buffer == null || !buffer.hasRemaining()) {
            return null;
        }
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return new PendingBuffer(bytes);
    }
}
