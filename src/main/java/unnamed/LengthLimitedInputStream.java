/*
 * Reads exactly length bytes of a definite-length object from an underlying stream. remaining
 * counts down on every read, reads return -1 once it reaches zero, and signalEnd is called at that
 * moment. If the source ends earlier, an EOFException states how many bytes were missing.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedInputStream extends BoundedInputStream {
    public final int length;
    public int remaining;
    public static final byte[] EMPTY_BYTES = new byte[0];

    public LengthLimitedInputStream(InputStream inputStream, int i) {
        super(inputStream, i);
        if (i < 0) {
            throw new IllegalArgumentException("negative lengths not allowed");
        }
        this.length = i;
        this.remaining = i;
        // An empty object is finished at once, so the end signal fires inside the constructor.
        if (i == 0) {
            signalEnd();
        }
    }

    @Override // unnamed.BoundedInputStream
    public final int getRemaining() {
        return this.remaining;
    }

    /**
     * Returns everything that is left in one array. With length 10 after 4 bytes have been read,
     * it reads 6 bytes; if the source yields only 2, the message reports truncation by 4. When
     * nothing is left, the shared empty array is returned.
     */
    public final byte[] readAll() throws IOException {
        int i = this.remaining;
        if (i == 0) {
            return EMPTY_BYTES;
        }
        byte[] bArr = new byte[i];
        int count = CollectionUtils.readFully(this.source, bArr);
        this.remaining -= count;
        if (count == i) {
            signalEnd();
            return bArr;
        }
        throw new EOFException("DEF length " + this.length + " object truncated by " + this.remaining);
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        int i = this.remaining;
        // At the limit, -1 is returned without touching the source.
        if (i == 0) {
            return -1;
        }
        int read = this.source.read();
        if (read < 0) {
            throw new EOFException("DEF length " + this.length + " object truncated by " + this.remaining);
        }
        int i2 = i - 1;
        this.remaining = i2;
        if (i2 == 0) {
            signalEnd();
        }
        return read;
    }

    @Override // java.io.InputStream
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int i3 = this.remaining;
        if (i3 == 0) {
            return -1;
        }
        // Requests are capped at remaining: asking for 100 with 6 left reads at most 6, so bytes
        // after this object stay in the source.
        int min = Math.min(i2, i3);
        int read = this.source.read(bArr, i, min);
        if (read < 0) {
            throw new EOFException("DEF length " + this.length + " object truncated by " + this.remaining);
        }
        int i4 = this.remaining - read;
        this.remaining = i4;
        if (i4 == 0) {
            signalEnd();
        }
        return read;
    }
}
