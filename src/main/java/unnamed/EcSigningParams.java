/*
 * Holds a curve domain, a point and a scalar, normalizing the point on construction and fixing the
 * cofactor at one.
 */
package unnamed;

import java.math.BigInteger;

public final class EcSigningParams implements BigIntegerConstants {
    public final BaseCurve domain;
    public final CurvePointBase point;
    public final BigInteger scalar;
    public final BigInteger cofactor;

    public EcSigningParams(BaseCurve baseCurve, CurvePointBase curvePointBase, BigInteger bigInteger) {
        this.domain = baseCurve;
        // The point is kept in normalized form, so later readers need not normalize it again.
        this.point = curvePointBase.normalize();
        this.scalar = bigInteger;
        this.cofactor = BigIntegerConstants.ONE;
    }
}
