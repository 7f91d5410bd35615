/*
 * Turns a barcode's information bits into bracketed GS1 element strings, and mode picks one of
 * three layouts. Modes 0 and 1 need at least 48 bits and begin with a compressed GTIN read from
 * bit 8. Any other mode writes "(01)" and a 4-bit value before the GTIN, then hands the bits from
 * 48 onward to decodeAllCodes.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class Gs1AiDecoder extends ExpandedFieldDecoder {
    public final int mode;

    public Gs1AiDecoder(BitBuffer bits, int mode) {
        super(bits);
        this.mode = mode;
    }

    @Override
    public final String parseInformation() throws FormatException, NotFoundException {
        switch (this.mode) {
            case 0:
                if (((BitBuffer) this.information).size < 48) {
                    throw NotFoundException.getNotFoundInstance();
                }
                StringBuilder sb = new StringBuilder();
                appendCompressedGtin(sb, 8);
                DecodeResult decodeResult = (DecodeResult) this.decoder;
                // A 2-bit value at bit 48 becomes the last digit of the identifier, so a value of
                // 3 gives "(3923)".
                int lastDigit = DecodeResult.extractNumericValue(48, 2, (BitBuffer) decodeResult.bits);
                sb.append("(392");
                sb.append(lastDigit);
                sb.append(')');
                // The general-purpose field starts at bit 50, right after those two bits.
                return sb.append(decodeResult.decodeGeneralPurposeField(50, null).text).toString();
            case 1:
                if (((BitBuffer) this.information).size < 48) {
                    throw NotFoundException.getNotFoundInstance();
                }
                StringBuilder sb2 = new StringBuilder();
                appendCompressedGtin(sb2, 8);
                DecodeResult decodeResult2 = (DecodeResult) this.decoder;
                int lastDigit2 = DecodeResult.extractNumericValue(48, 2, (BitBuffer) decodeResult2.bits);
                sb2.append("(393");
                sb2.append(lastDigit2);
                sb2.append(')');
                // Ten bits from bit 50 hold a number that is printed as three digits, and the
                // general-purpose field then starts at bit 60.
                int currency = DecodeResult.extractNumericValue(50, 10, (BitBuffer) decodeResult2.bits);
                // Pad the three-digit currency code with leading zeros.
                if (currency / 100 == 0) {
                    sb2.append('0');
                }
                if (currency / 10 == 0) {
                    sb2.append('0');
                }
                // For example, 7 is written as 007, 45 as 045, and 123 is left unchanged.
                sb2.append(currency);
                return sb2.append(decodeResult2.decodeGeneralPurposeField(60, null).text).toString();
            default:
                StringBuilder buf = ActivityViewModelKt.newBuilder("(01)");
                int length = buf.length();
                DecodeResult decodeResult3 = (DecodeResult) this.decoder;
                buf.append(DecodeResult.extractNumericValue(4, 4, (BitBuffer) decodeResult3.bits));
                appendCompressedGtinWithoutAi(buf, 8, length);
                return decodeResult3.decodeAllCodes(buf, 48);
        }
    }
}
