/*
 * Converts between an ASN.1 sequence and a record of three required integers, an optional fourth
 * integer and an optional validation pair. fromSequence reads the elements strictly in order, and
 * toPrimitive writes them back in that same order. Absent optional parts are skipped, so a parsed
 * value re-encodes with the same element layout.
 */
package unnamed;

import java.util.Enumeration;

public final class DhDomainParameters extends BinaryRecord {
    public AsnInteger seed;
    public AsnInteger prime;
    public AsnInteger generator;
    public AsnInteger subgroupOrder;
    public DhValidationParams validationParams;

    /**
     * A null sequence returns null. Otherwise only 3 to 5 elements are accepted, so a 2- or
     * 6-element sequence throws IllegalArgumentException before any field is read.
     */
    public static DhDomainParameters fromSequence(AsnSequence sequence) {
        if (sequence == null) {
            return null;
        }
        DhDomainParameters dhDomainParameters = new DhDomainParameters();
        if (sequence.size() < 3 || sequence.size() > 5) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        }
        Enumeration elements = sequence.getObjects();
        dhDomainParameters.prime = AsnIntegers.getInstance(elements.nextElement());
        dhDomainParameters.generator = AsnIntegers.getInstance(elements.nextElement());
        dhDomainParameters.subgroupOrder = AsnIntegers.getInstance(elements.nextElement());
        // An optional fourth integer may precede the validation parameters.
        AsnEncodable next = elements.hasMoreElements() ? (AsnEncodable) elements.nextElement() : null;
        // After the three required integers, the next element decides the layout. An integer goes
        // into seed, and the element after it becomes the validation candidate. A 4-element
        // sequence ending in a sequence leaves seed null.
        if (next != null && (next instanceof AsnInteger)) {
            dhDomainParameters.seed = AsnIntegers.getInstance(next);
            next = elements.hasMoreElements() ? (AsnEncodable) elements.nextElement() : null;
        }
        if (next != null) {
            // A non-null primitive must be a two-element sequence of a bit string and an integer,
            // or an exception is thrown. A null primitive leaves validationParams null instead of
            // failing.
            AsnPrimitive primitive = next.toPrimitive();
            DhValidationParams params;
            if (primitive != null) {
                if (!(primitive instanceof AsnSequence)) {
                    throw new IllegalArgumentException("Invalid DHValidationParms: " + primitive.getClass().getName());
                }
                AsnSequence paramsSequence = (AsnSequence) primitive;
                params = new DhValidationParams();
                if (paramsSequence.size() != 2) {
                    throw new IllegalArgumentException("Bad sequence size: " + paramsSequence.size());
                }
                params.seed = AsnBitStrings.getInstance(paramsSequence.getObjectAt(0));
                params.counter = AsnIntegers.getInstance(paramsSequence.getObjectAt(1));
            } else {
                params = null;
            }
            dhDomainParameters.validationParams = params;
        }
        return dhDomainParameters;
    }

    @Override // unnamed.BinaryRecord
    public final AsnPrimitive toPrimitive() {
        // The adds follow the order fromSequence reads, and null optional fields are left out, so
        // the output has 3, 4 or 5 elements.
        EncodableVector vector = new EncodableVector(1);
        vector.add(this.prime);
        vector.add(this.generator);
        vector.add(this.subgroupOrder);
        AsnInteger seedValue = this.seed;
        if (seedValue != null) {
            vector.add(seedValue);
        }
        DhValidationParams params = this.validationParams;
        if (params != null) {
            vector.add(params);
        }
        return new DerSequence(0, vector);
    }
}
