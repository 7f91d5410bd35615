/*
 * Minimal reader for ints and shorts and for skipping bytes; each call can throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ByteStreamReader {
    int readInt() throws IOException;

    short readShort() throws IOException;

    long skip(long byteCount) throws IOException;
}
