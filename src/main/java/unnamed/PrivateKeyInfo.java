/*
 * Represents an ASN.1 private key info record: a version that must be 0, an algorithm identifier
 * stored in keyData, the encoded key as octets stored in algorithm, and optional attributes.
 * fromAsn1 reads a sequence into these fields, toAsn1Object writes them back in the same order,
 * and getPublicKeyData parses the stored octets again. Go by the contents, not the names: keyData
 * holds the identifier, and algorithm holds the key bytes.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class PrivateKeyInfo extends BinaryRecord {
    public AttributeSet attributes;
    public KeyInfoField algorithm;
    public AlgorithmIdentifier keyData;

    public PrivateKeyInfo() {}

    /**
     * The key is encoded and wrapped in an OctetString, and the record starts with no attributes.
     */
    public PrivateKeyInfo(AlgorithmIdentifier keyData, BinaryRecord key) throws IOException {
        this.algorithm = new OctetString(key.toAsn1Object().getEncoded());
        this.keyData = keyData;
        this.attributes = null;
    }

    /**
     * A null input returns null. Otherwise the elements must appear as version, algorithm
     * identifier, key octets, then an optional tagged attribute set.
     */
    public static PrivateKeyInfo fromAsn1(EncodedObject obj) {
        AttributeSet attributeSet;
        if (obj != null) {
            SequenceObject instance = SequenceObject.parseSequence(obj);
            PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
            Enumeration elements = instance.getElements();
            // Any version other than 0 throws IllegalArgumentException before other fields are
            // read.
            if (((IntegerElement) elements.nextElement()).getValue().intValue() != 0) {
                throw new IllegalArgumentException("wrong version for private key info");
            }
            privateKeyInfo.keyData = AlgorithmIdentifier.fromObject(elements.nextElement());
            privateKeyInfo.algorithm = KeyInfoField.fromObject(elements.nextElement());
            // Only a fourth element is read, and it must be a TaggedObject. Any further elements
            // are ignored.
            if (elements.hasMoreElements()) {
                TaggedObject taggedObject = (TaggedObject) elements.nextElement();
                // With explicit tagging, the inner object is wrapped whole. A SequenceTag gives an
                // IndefiniteArray; any other tag gives a DerSequence whose cachedLength is reset
                // to -1.
                if (taggedObject.explicit) {
                    if (taggedObject instanceof SequenceTag) {
                        IndefiniteArray indefiniteArray = new IndefiniteArray(taggedObject.getObject());
                        attributeSet = indefiniteArray;
                    } else {
                        DerSequence derSequence = new DerSequence(taggedObject.getObject());
                        attributeSet = derSequence;
                        derSequence.cachedLength = -1;
                    }
                } else {
                    // With implicit tagging, an inner AttributeSet is reused as is. An inner
                    // sequence has its elements copied into a new set of the matching kind.
                    // Anything else throws IllegalArgumentException.
                    if (taggedObject.getObject() instanceof AttributeSet) {
                        attributeSet = (AttributeSet) taggedObject.getObject();
                    } else if (taggedObject.getObject() instanceof SequenceObject) {
                        SequenceObject instance2 = (SequenceObject) taggedObject.getObject();
                        if (taggedObject instanceof SequenceTag) {
                            Element[] elements2 = new Element[instance2.size()];
                            for (int i = 0; i != instance2.size(); i++) {
                                elements2[i] = instance2.getAt(i);
                            }
                            attributeSet = new IndefiniteArray(elements2);
                        } else {
                            Element[] elements3 = new Element[instance2.size()];
                            for (int i2 = 0; i2 != instance2.size(); i2++) {
                                elements3[i2] = instance2.getAt(i2);
                            }
                            DerSequence derSequence2 = new DerSequence(elements3);
                            attributeSet = derSequence2;
                            derSequence2.cachedLength = -1;
                        }
                    } else {
                        throw new IllegalArgumentException("unknown object in getInstance: ".concat(taggedObject.getClass().getName()));
                    }
                }
                privateKeyInfo.attributes = attributeSet;
                return privateKeyInfo;
            }
            return privateKeyInfo;
        }
        return null;
    }

    @Override
    public final EncodedObject toAsn1Object() {
        // Writes the fields in the order fromAsn1 expects, with version always 0.
        ElementVector elementVector = new ElementVector(1);
        elementVector.add(new IntegerElement(0L));
        elementVector.add(this.keyData);
        elementVector.add(this.algorithm);
        // Attributes are added under tag 0 only when present, so a record without attributes
        // encodes three elements.
        if (this.attributes != null) {
            elementVector.add(new TaggedElement(false, 0, this.attributes));
        }
        return new ExplicitSequence(0, elementVector);
    }

    public final EncodedObject getPublicKeyData() throws IOException {
        // Parses the octets in algorithm, which are the key encoding stored by the two-argument
        // constructor or by fromAsn1.
        return EncodedObject.fromBytes(this.algorithm.getOctets());
    }
}
