/*
 * Buffers outgoing stream bytes and sends them as data frames through the connection's writer,
 * never exceeding the connection's write window. write and flush call emitFrame, which waits on
 * the connection's monitor until window space exists, reserves bytes, then writes outside the lock
 * under the write timeout. close drains the buffer with an end-of-stream flag, or sends an empty
 * final frame when nothing is buffered.
 */
package unnamed;

public final class FramingSink implements Sink {
    public final ByteSink buffer;
    public final StreamConnection connection;
    /**
     * closed and canceled are changed while holding the connection's monitor, and either one ends
     * the window wait in emitFrame.
     */
    public boolean closed;
    public boolean canceled;

    public FramingSink(StreamConnection stream) {
        this.connection = stream;
        this.buffer = new ByteSink();
    }

    public final void emitFrame(boolean flush) {
        long byteCount;
        synchronized (this.connection) {
            this.connection.writeTimeout.enter();
            try {
                // Waits while the window is exhausted. Cancellation, closing, or an error code on
                // the connection also ends the wait, and checkOutNotClosed then decides whether to
                // continue.
                while (this.connection.writeWindow <= 0 && !this.canceled && !this.closed && this.connection.errorCode == null) {
                    this.connection.waitForWindow();
                }
            } finally {
                this.connection.writeTimeout.exitAndThrowIfTimedOut();
            }
            this.connection.checkOutNotClosed();
            // Example: with a window of 10000 and 16384 bytes buffered, this frame sends 10000
            // bytes and leaves 6384 for the caller's next loop.
            byteCount = Math.min(this.connection.writeWindow, this.buffer.size);
            this.connection.writeWindow -= byteCount;
        }
        this.connection.writeTimeout.enter();
        try {
            // The end-of-stream flag is set only when flushing and this frame carries every
            // remaining byte, so a partial frame never ends the stream.
            this.connection.writer.writeData(this.connection.id, flush && byteCount == this.buffer.size, this.buffer, byteCount);
        } finally {
            this.connection.writeTimeout.exitAndThrowIfTimedOut();
        }
    }

    @Override
    public void close() {
        synchronized (this.connection) {
            if (this.closed) {
                return;
            }
        }
        // When the connection's sinkFinished is canceled, no final frame is written, but the sink
        // is still marked closed and flushed.
        if (!this.connection.sinkFinished.canceled) {
            if (this.buffer.size > 0) {
                while (this.buffer.size > 0) {
                    emitFrame(true);
                }
            } else {
                this.connection.writer.writeData(this.connection.id, true, null, 0L);
            }
        }
        synchronized (this.connection) {
            this.closed = true;
        }
        this.connection.writer.flush();
        this.connection.cancelIfClosed();
    }

    @Override
    public void flush() {
        synchronized (this.connection) {
            this.connection.checkOutNotClosed();
        }
        while (this.buffer.size > 0) {
            emitFrame(false);
            this.connection.writer.flush();
        }
    }

    @Override
    public Timeout timeout() {
        return this.connection.writeTimeout;
    }

    @Override
    public void write(ByteSink source, long j) {
        this.buffer.write(source, j);
        // Frames go out only once 16384 bytes are buffered. Smaller remainders wait for flush or
        // close.
        while (this.buffer.size >= (long) 16384) {
            emitFrame(false);
        }
    }
}
