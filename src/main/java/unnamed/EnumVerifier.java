/*
 * Checks whether an int is a defined number of one of four protobuf enums, chosen by kind; the
 * four shared instances cover Cardinality, Kind, NullValue and Syntax.
 */
package unnamed;

import com.google.protobuf.Field$Cardinality;
import com.google.protobuf.Field$Kind;
import com.google.protobuf.NullValue;
import com.google.protobuf.Syntax;

public final class EnumVerifier implements NumberRangeVerifier {
    public static final EnumVerifier CARDINALITY_VERIFIER = new EnumVerifier(0);
    public static final EnumVerifier KIND_VERIFIER = new EnumVerifier(1);
    public static final EnumVerifier NULL_VALUE_VERIFIER = new EnumVerifier(2);
    public static final EnumVerifier SYNTAX_VERIFIER = new EnumVerifier(3);
    public final int kind;

    public EnumVerifier(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean isInRange(int number) {
        // Each case uses the enum's forNumber lookup, which returns null for a number with no
        // constant. Any kind above 2 falls through to Syntax, so an instance built with kind 7
        // behaves as SYNTAX_VERIFIER.
        switch (this.kind) {
            case 0:
                return Field$Cardinality.forNumber(number) != null;
            case 1:
                return Field$Kind.forNumber(number) != null;
            case 2:
                return NullValue.forNumber(number) != null;
            default:
                return Syntax.forNumber(number) != null;
        }
    }
}
