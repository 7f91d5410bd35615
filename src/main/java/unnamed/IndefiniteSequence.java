/*
 * Encodes a sequence in ASN.1 indefinite-length form: the constructed SEQUENCE tag, the 0x80
 * length marker, each item's own encoding in stored order, then two zero end-of-contents bytes.
 * encodedLength must count exactly what encodeTo writes.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/** An indefinite-length {@link SequenceObject} */
public final class IndefiniteSequence extends SequenceObject {
    public IndefiniteSequence() {
        super();
    }

    public IndefiniteSequence(ElementVector elementVector) {
        super(elementVector);
    }

    public IndefiniteSequence(EncodedObject obj) {
        super(obj);
    }

    @Override
    public final void encodeTo(MultiFacade stream) throws IOException {
        // constructed SEQUENCE tag followed by the indefinite-length marker
        stream.writeByte(48);
        stream.writeByte(0x80);
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            stream.writeValue((Element) e.nextElement());
        }
        // end-of-contents octets
        stream.writeByte(0x00);
        stream.writeByte(0x00);
    }

    @Override
    public final int encodedLength() throws IOException {
        int length = 0;
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            length += ((Element) e.nextElement()).toAsn1Object().encodedLength();
        }
        // Adds the two header bytes and the two end-of-contents bytes to the items' encoded
        // lengths. For example, items of 5 and 7 bytes give 12 + 2 + 2 = 16.
        return length + 2 + 2;
    }
}
