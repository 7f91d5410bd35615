/*
 * ASN.1 primitive that wraps a byte array and writes it under a fixed tag. It compares and hashes
 * by content, and renders the bytes as text through AndroidVersion.fromBytes.
 */
package unnamed;

import java.io.IOException;

public final class DerOctetString extends Asn1Value implements OctetStringParser {
    public byte[] bytes;

    @Override // unnamed.Asn1Value
    public final void encode(MultiFacade multiFacade) throws IOException {
        multiFacade.writeEncoded(18, this.bytes);
    }

    @Override // unnamed.Asn1Value
    public final boolean asn1Equals(Asn1Value asn1Value) {
        if (!(asn1Value instanceof DerOctetString)) {
            return false;
        }
        // Equality and hashCode both depend only on the byte contents, so two instances over equal
        // arrays match.
        return ByteUtils.areEqual(this.bytes, ((DerOctetString) asn1Value).bytes);
    }

    @Override
    public final int hashCode() {
        return ByteUtils.arrayHashCode(this.bytes);
    }

    @Override // unnamed.Asn1Value
    public final int encodedLength() {
        // One byte for the tag, then VarintSizes.sizeOfLength(n) bytes for the length field, then
        // the n content bytes. bytes must be non-null here.
        int length = this.bytes.length;
        return VarintSizes.sizeOfLength(length) + 1 + length;
    }

    @Override // unnamed.Asn1Value
    public final boolean isConstructed() {
        return false;
    }

    public final String toString() {
        return AndroidVersion.fromBytes(this.bytes);
    }

    @Override
    public final String getString() {
        return AndroidVersion.fromBytes(this.bytes);
    }
}
