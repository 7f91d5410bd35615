/*
 * Pairs an AlgorithmId with a KeyCryptoConfig that carries the key as encoded bytes, and converts
 * the pair to and from a two-element ASN.1 structure. parse reads the algorithm first and the key
 * second, which is the same order toAsn1Primitive writes them in. parseKeyData turns the stored
 * bytes back into an ASN.1 value.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class KeyExchangeSequence extends BinaryRecord {
    public KeyCryptoConfig keyConfig;
    public AlgorithmId algorithmId;

    public KeyExchangeSequence(AlgorithmId algorithmId, BinaryRecord binaryRecord) throws IOException {
        KeyCryptoConfig keyCryptoConfig = new KeyCryptoConfig();
        // The record is stored in encoded form with zero pad bits, so parseKeyData can later
        // decode it back into an ASN.1 value.
        keyCryptoConfig.data = binaryRecord.toAsn1Primitive().getEncoded();
        keyCryptoConfig.padBits = 0;
        this.keyConfig = keyCryptoConfig;
        this.algorithmId = algorithmId;
    }

    public KeyExchangeSequence(AlgorithmId algorithmId, byte[] bArr) {
        this.keyConfig = new KeyCryptoConfig(bArr, 0);
        this.algorithmId = algorithmId;
    }

    /**
     * An existing instance is returned as is, and null gives null. Anything else must convert to a
     * sequence of exactly two elements, so a three-element input throws IllegalArgumentException
     * with "Bad sequence size: 3".
     */
    public static KeyExchangeSequence parse(Asn1Object asn1Object) {
        if (asn1Object instanceof KeyExchangeSequence) {
            return (KeyExchangeSequence) asn1Object;
        }
        if (asn1Object != null) {
            Asn1Sequence sequence = Asn1Sequence.getInstance(asn1Object);
            KeyExchangeSequence keyExchangeSequence = new KeyExchangeSequence();
            if (sequence.size() == 2) {
                Enumeration objects = sequence.getObjects();
                keyExchangeSequence.algorithmId = AlgorithmId.getInstance(objects.nextElement());
                keyExchangeSequence.keyConfig = KeyCryptoConfig.getInstance(objects.nextElement());
                return keyExchangeSequence;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Bad sequence size: ");
            sb.append(sequence.size());
            throw new IllegalArgumentException(sb.toString());
        }
        return null;
    }

    public KeyExchangeSequence() {
    }

    @Override // unnamed.BinaryRecord
    public final Asn1Value toAsn1Primitive() {
        ElementVector elementVector = new ElementVector(1);
        elementVector.add(this.algorithmId);
        elementVector.add(this.keyConfig);
        return new TaggedElement(0, elementVector);
    }

    public final Asn1Value parseKeyData() throws IOException {
        return new KeyCryptoEncoder(this.keyConfig.data).readObject();
    }
}
