/*
 * Wraps a response body source so the exchange learns exactly once that the body has ended. Reads
 * count bytes against the expected length. Reaching that length, hitting end of stream, closing or
 * an I/O error each call complete, which reports bytesRead and any error to exchange.a and returns
 * whatever that gives back. A length of -1 means the length is unknown and turns off the length
 * checks.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class ExchangeBodySource extends sa0 {

    public final long contentLength;
    public final i50 exchange;
    public long bytesRead;

    public boolean closed;
    public boolean completed;

    public ExchangeBodySource(i50 exchange, do1 delegate, long contentLength) {
        super(delegate);
        this.exchange = exchange;
        this.contentLength = contentLength;
        // An empty body is complete at once, before any read.
        if (contentLength == 0) {
            complete(null);
        }
    }

    @Override
    public final long read(zd sink, long byteCount) {
        if (!(!this.closed)) throw new IllegalStateException("closed");
        try {
            long read = delegate().read(sink, byteCount);
            if (read == -1) {
                complete(null);
                return -1;
            }
            long newBytesRead = this.bytesRead + read;
            long expectedLength = this.contentLength;
            // For example, with contentLength 100, bytesRead 90 and a read of 20, the total of 110
            // raises ProtocolException. Because that is an IOException, it is also reported
            // through complete.
            if (expectedLength != -1 && newBytesRead > expectedLength) {
                throw new ProtocolException("expected " + expectedLength + " bytes but received " + newBytesRead);
            }
            this.bytesRead = newBytesRead;
            if (newBytesRead == expectedLength) {
                complete(null);
            }
            return read;
        } catch (IOException e) {
            throw sneakyThrow(complete(e));
        }
    }

    @Override
    public final void close() throws IOException {
        if (this.closed) {
            return;
        }
        // closed is set before the delegate is closed, so a second close returns at once even if
        // the first one failed.
        this.closed = true;
        try {
            super.close();
            complete(null);
        } catch (IOException e) {
            throw complete(e);
        }
    }

    public final IOException complete(IOException e) {
        // Later calls return the given error unchanged, so exchange.a runs at most once.
        if (this.completed) {
            return e;
        }
        this.completed = true;
        return this.exchange.a(this.bytesRead, true, false, e);
    }

    // Rethrows checked exceptions unchanged through read, which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
