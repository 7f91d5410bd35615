/*
 * Wraps a BufferedByteStream and turns IOExceptions from read and skip into end-of-stream results,
 * keeping the exception in lastError so a caller can check it after reading. On failure the reads
 * return -1 and skip returns 0, which a consumer cannot tell apart from a normal end of data. The
 * delegate must be set before any call, because no method checks it for null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class ErrorTrackingInputStream extends InputStream {
    /**
     * Static, so it is shared by every instance; it is created empty.
     */
    public static final ArrayDeque pool;
    public BufferedByteStream delegate;
    public IOException lastError;

    static {
        // loads CharTable before the pool is created
        char[] chars = CharTable.chars;
        pool = new ArrayDeque<>(0);
    }

    @Override // java.io.InputStream
    public final int available() {
        return this.delegate.available();
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.delegate.close();
    }

    @Override // java.io.InputStream
    public final void mark(int i) {
        this.delegate.mark(i);
    }

    @Override // java.io.InputStream
    public final boolean markSupported() {
        this.delegate.getClass();
        // Always reports mark support; the delegate call only forces a null check.
        return true;
    }

    @Override // java.io.InputStream
    public final int read() {
        try {
            return this.delegate.read();
        } catch (IOException e) {
            // Each failure overwrites lastError, so only the most recent exception is kept.
            this.lastError = e;
            return -1;
        }
    }

    @Override // java.io.InputStream
    public final synchronized void reset() {
        this.delegate.reset();
    }

    @Override // java.io.InputStream
    public final long skip(long j) {
        try {
            return this.delegate.skip(j);
        } catch (IOException e) {
            this.lastError = e;
            return 0L;
        }
    }

    @Override // java.io.InputStream
    public final int read(byte[] bArr) {
        try {
            return this.delegate.read(bArr);
        } catch (IOException e) {
            this.lastError = e;
            return -1;
        }
    }

    @Override // java.io.InputStream
    public final int read(byte[] bArr, int i, int i2) {
        try {
            return this.delegate.read(bArr, i, i2);
        } catch (IOException e) {
            this.lastError = e;
            return -1;
        }
    }
}
