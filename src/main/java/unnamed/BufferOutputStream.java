/*
 * Presents a ByteSink as a java.io.OutputStream, passing single bytes and array slices straight
 * through.
 */
package unnamed;

import java.io.OutputStream;

public final class BufferOutputStream extends OutputStream {

    public final ByteSink byteSink;

    public BufferOutputStream(ByteSink byteSink) {
        this.byteSink = byteSink;
    }

    @Override
    public final void write(int b) {
        // The cast keeps only the low 8 bits of b.
        this.byteSink.writeByte((byte) b);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) {
        this.byteSink.write(buffer, offset, count);
    }

    /**
     * flush and close do nothing, so the sink stays usable after this stream is closed.
     */
    @Override
    public final void flush() {
    }

    @Override
    public final void close() {
    }

    @Override
    public final String toString() {
        return this.byteSink + ".outputStream()";
    }
}
