/*
 * Decodes a fixed-size payload into bracketed text: a fixed field, a numeric run, then an optional
 * labelled date written as year, month and day. Throws NotFoundException unless the information
 * size is exactly 84.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public final class ExpirationDateDecoder extends AbstractDecoder {
    public final String aiPrefix;
    public final String label;

    /**
     * Splits the value on 100000. For 312345 this writes "(" + aiPrefix + "3)", while extractValue
     * keeps 12345.
     */
    @Override
    public final void appendEncodedValue(StringBuilder builder, int value) {
        builder.append('(');
        builder.append(this.aiPrefix);
        builder.append(value / 100000);
        builder.append(')');
    }

    public ExpirationDateDecoder(Information information, String aiPrefix, String label) {
        super(information);
        this.label = label;
        this.aiPrefix = aiPrefix;
    }

    @Override
    public final String decodeInformation() throws NotFoundException {
        if (((Information) this.information).size != 84) {
            throw NotFoundException.getNotFoundInstance();
        }

        StringBuilder builder = new StringBuilder();
        this.appendFixedField(builder, 8);
        this.appendNumeric(builder, 48, 20);
        int encodedDate = DecodeResult.extractBits(68, 16, (Information) ((DecodeResult) this.decodeResult).information);
        // 38400 marks an absent date
        if (encodedDate != 38400) {
            builder.append('(');
            builder.append(this.label);
            builder.append(')');
            // The date is packed as day + 32 × (12 × year + month − 1). For example, 4000 gives
            // day 0, months 125, month 6 and year 10, and is written as "100600".
            int day = encodedDate % 32;
            int months = encodedDate / 32;
            int month = months % 12 + 1;
            int year = months / 12;
            // Each single-digit part gets a leading zero, so every part is at least two digits.
            if (year / 10 == 0) {
                builder.append('0');
            }

            builder.append(year);
            if (month / 10 == 0) {
                builder.append('0');
            }

            builder.append(month);
            if (day / 10 == 0) {
                builder.append('0');
            }

            builder.append(day);
        }

        return builder.toString();
    }

    @Override
    public final int extractValue(int value) {
        return value % 100000;
    }
}
