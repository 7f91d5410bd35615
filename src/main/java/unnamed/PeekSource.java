/*
 * Copies bytes out of an upstream buffer while keeping its own offset, so the upstream data stays
 * unread. It remembers the buffer's head segment and that segment's start offset. If either later
 * changes because upstream was read, further reads fail.
 */
package unnamed;

/** A source that reads ahead in an upstream buffer without consuming it. */
public final class PeekSource implements DataSource {
  public final BufferedInput upstream;

  public final ByteSink buffer;
  /**
   * Captured when the peek source is created, or at the first successful read if the buffer was
   * empty; -1 means nothing has been captured yet.
   */
  public DataSegment expectedSegment;
  public int expectedPos;

  /**
   * Number of bytes already peeked, which is also the offset into the upstream buffer for the next
   * copy.
   */
  public long position;
  public boolean closed;

  public PeekSource(BufferedInput upstream) {
    this.upstream = upstream;
    this.buffer = upstream.getBuffer();
    this.expectedSegment = buffer.head;
    this.expectedPos = expectedSegment != null ? expectedSegment.pos : -1;
  }

  @Override
  public long read(ByteSink sink, long byteCount) {
    if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
    if (closed) throw new IllegalStateException("closed");

    // Source becomes invalid if there is an expected Segment and it and the expected position
    // do not match the current Segment and position.
    if (expectedSegment != null
        && (expectedSegment != buffer.head || expectedPos != buffer.head.pos)) {
      throw new IllegalStateException(
          "Peek source is invalid because upstream source was used");
    }
    if (byteCount == 0) return 0L;

    // Asks for one byte beyond what has been peeked, so every successful request leaves at least
    // one new byte to copy.
    long pos = position + 1; // Use upstream to request 'need' bytes from original offset.
    if (!upstream.request(pos)) return -1; // Stream is exhausted.
    // Save the first segment and offset of the buffer if needed.
    if (expectedSegment == null && buffer.head != null) {
      expectedSegment = buffer.head;
      expectedPos = buffer.head.pos;
    }

    // Example: buffer size 10, position 4 and byteCount 100 copy 6 bytes and move position to 10;
    // the next call then requests 11.
    long bytesToRead = Math.min(byteCount, buffer.size - position);
    buffer.copyTo(sink, position, bytesToRead);
    position += bytesToRead;
    return bytesToRead;
  }

  @Override
  public TimeoutPolicy timeout() {
    return upstream.timeout();
  }

  @Override
  public void close() {
    // Only marks this source closed; the upstream is left open and still usable.
    closed = true;
  }
}
