/*
 * Holds an RSA modulus, public exponent and private exponent, each stored as an integer element
 * built from the value's byte array. Encoding emits them as one sequence that starts with a fixed
 * integer.
 */
package unnamed;

import java.math.BigInteger;

public final class RsaPrivateKeyBlock extends BinaryRecord {
    public final IntegerElement modulus;
    public final IntegerElement publicExponent;
    public final IntegerElement privateExponent;

    public RsaPrivateKeyBlock(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent) {
        IntegerElement element = new IntegerElement();
        // toByteArray gives big-endian two's-complement bytes, so a positive value whose top bit
        // is set gains a leading zero byte.
        element.bytes = modulus.toByteArray();
        this.modulus = element;
        element = new IntegerElement();
        element.bytes = publicExponent.toByteArray();
        this.publicExponent = element;
        element = new IntegerElement();
        element.bytes = privateExponent.toByteArray();
        this.privateExponent = element;
    }

    @Override
    public final EncodedPrimitive encode() {
        ElementVector vector = new ElementVector(1);
        // The order of the adds fixes the field order: the fixed integer, then modulus, public
        // exponent and private exponent.
        vector.add(new IntegerElement(1024));
        vector.add(this.modulus);
        vector.add(this.publicExponent);
        vector.add(this.privateExponent);
        return new SequenceElement(0, vector);
    }
}
