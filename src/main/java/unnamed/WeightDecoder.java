/*
 * Decodes a 60-bit field into a compressed number followed by a labelled weight, with variant
 * choosing the label and how the weight value is reduced.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public final class WeightDecoder extends ExpandedFieldDecoder {
    public final int variant;

    public WeightDecoder(BitData information, int variant) {
        super(information);
        this.variant = variant;
    }

    @Override
    public final String decode() throws NotFoundException {
        // Any other bit length is rejected with NotFoundException before anything is appended.
        if (((BitData) information).size != 60) {
            throw NotFoundException.getNotFoundInstance();
        }
        StringBuilder buf = new StringBuilder();
        appendCompressedNumber(buf, 5);
        appendCompressedWeight(buf, 45, 15);
        return buf.toString();
    }

    @Override
    public final void appendWeight(StringBuilder buf, int weight) {
        switch (this.variant) {
            case 0:
                buf.append("(3103)");
                break;
            default:
                // A non-zero variant splits on 10000: 9999 gets (3202) and stays 9999 in
                // adjustWeight, while 10250 gets (3203) and becomes 250.
                if (weight < 10000) {
                    buf.append("(3202)");
                    break;
                } else {
                    buf.append("(3203)");
                    break;
                }
        }
    }

    @Override
    public final int adjustWeight(int weight) {
        switch (this.variant) {
            case 0:
                return weight;
            default:
                return weight < 10000 ? weight : weight - 10000;
        }
    }
}
