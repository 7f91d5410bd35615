/*
 * Serves media reads straight from a ByteBuffer, whose limit is the reported size.
 */
package unnamed;

import android.media.MediaDataSource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferMediaDataSource extends MediaDataSource {
    public final ByteBuffer buffer;

    public ByteBufferMediaDataSource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Closing does nothing to the buffer.
     */
    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return (long) buffer.limit();
    }

    @Override
    public final int readAt(long position, byte[] destination, int offset, int size) {
        ByteBuffer byteBuffer = this.buffer;
        // Returns -1 at or past the limit.
        if (position >= ((long) byteBuffer.limit())) {
            return -1;
        }
        ((Buffer) byteBuffer).position((int) position);
        // Each read moves the buffer's own position. For a limit of 100, position 90 and size 32,
        // it copies 10 bytes and returns 10.
        int min = Math.min(size, byteBuffer.remaining());
        byteBuffer.get(destination, offset, min);
        return min;
    }
}
