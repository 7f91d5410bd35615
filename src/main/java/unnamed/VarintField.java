/*
 * Serialises the element's normalized value as one field, in either a packed or an unpacked
 * layout. sizeOf gives the byte count for the same choice.
 */
package unnamed;

import java.io.IOException;

public final class VarintField extends BaseField {
    public VarintField(final boolean packed, final int number, final Encodable type) {
        super(packed, number, type);
    }

    @Override
    public final void write(final MultiFacade output) throws IOException {
        EncodedValue v = element.toValue().normalize();
        // The packed layout writes a header, then the value's size as a varint, then the value, so
        // a reader knows how many bytes follow. sizeOf counts these same three parts.
        if (packed) {
            output.writeHeader(160, number);
            output.writeVarInt(v.sizeOf());
            output.writeValue(v);
        } else {
            // The unpacked layout picks its header code by whether the normalized value is empty,
            // and writes no length prefix.
            output.writeHeader(!v.isEmpty() ? 128 : 160, number);
            output.writeMessage(v);
        }
    }

    @Override
    public final int sizeOf() throws IOException {
        int length = element.toValue().normalize().sizeOf();
        if (packed) {
            int tagSize = EncodingSizes.tagSize(number);
            return EncodingSizes.lengthSize(length) + tagSize + length;
        } else {
            length--;
            return EncodingSizes.tagSize(number) + length;
        }
    }

    @Override
    public final boolean isEmpty() {
        if (packed) {
            return true;
        }
        return element.toValue().normalize().isEmpty();
    }
}
