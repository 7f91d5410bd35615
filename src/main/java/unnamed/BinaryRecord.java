/*
 * Base for encodable records. It serializes itself to bytes through one of two writers, and its
 * equals and hashCode work on toPrimitive, so records compare by encoded content rather than by
 * identity.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BinaryRecord implements Encodable {
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Each call makes a new stream and writer, so calls share no buffer state.
        new MultiFacade(byteArrayOutputStream, 1).writeValue(this);
        return byteArrayOutputStream.toByteArray();
    }

    public final byte[] toCompactByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        new CompactWriter(byteArrayOutputStream, 0).writeValue(this);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any Encodable, not only a BinaryRecord, can be equal to this record if its toPrimitive
        // value matches.
        return !(obj instanceof Encodable) ? false : toPrimitive().equals(((Encodable) obj).toPrimitive());
    }

    @Override
    public int hashCode() {
        return toPrimitive().hashCode();
    }

    public String getName() {
        return toString();
    }
}
