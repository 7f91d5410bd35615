/*
 * Wraps a tag number and a stream parser and builds the tagged ASN.1 object on demand.
 * getLoadedObject reads a sequence from the parser at call time and pairs it with the tag.
 * toPrimitive does the same but rethrows IOException as the unchecked ASN1ParsingException,
 * keeping the original as its cause. Nothing is cached, so each call reads from the parser again.
 */
package unnamed;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ParsingException;

public final class DerObjectWrapper implements EncodableObject, LoadableObject {
    public final int tagNumber;
    public final StreamParser source;

    public DerObjectWrapper(int tagNumber, StreamParser source) {
        this.tagNumber = tagNumber;
        this.source = source;
    }

    @Override
    public final PrimitiveObject toPrimitive() {
        try {
            return getLoadedObject();
        } catch (IOException e) {
            throw new ASN1ParsingException(e.getMessage(), e);
        }
    }

    @Override
    public final PrimitiveObject getLoadedObject() throws IOException {
        SequenceData sequence = source.readSequence();
        int tagNo = this.tagNumber;
        return new TaggedPrimitive(tagNo, sequence);
    }
}
