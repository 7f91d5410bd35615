/*
 * Describes an elliptic curve over the binary field of 2^m elements whose reduction polynomial has
 * either one middle term k1 (trinomial) or three terms with k1 < k2 < k3 (pentanomial). The
 * constructors check these term indices and then build a and b through fromBigInteger, which every
 * other method also uses, so all elements carry the same m, k1, k2 and k3. Points come from raw
 * elements, from BigInteger coordinates, or from an x value plus a bit in decompressPoint. The
 * field c selects the coordinate system, and for 5 or 6 y is stored in transformed form. equals
 * and hashCode depend only on the polynomial, a and b.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Random;

public final class F2mCurve
    extends BaseCurve
{
    /**
     * k1, k2 and k3 are the middle exponents of the reduction polynomial: k2 and k3 are 0 for a
     * trinomial, otherwise 0 < k1 < k2 < k3 must hold.
     */
    public final int k1;
    public final int k2;
    public final int k3;
    public final int m;
    /**
     * A single shared point with null coordinates; getInfinity returns this same instance on every
     * call.
     */
    public final CurvePoint infinity;


    /**
     * Constructor for Trinomial Polynomial Basis (TPB).
     * @param m  The exponent for the polynomial
     * @param k  The single intermediate term for the polynomial
     * @param a  The coefficient <code>a</code> in the Weierstraß equation
     * for non-supersingular elliptic curves over
     * <i>F</i><sub>2<sup>m</sup></sub>.
     * @param b  The coefficient <code>b</code> in the Weierstraß equation
     */
    public F2mCurve(int m, int k, BigInteger a, BigInteger b)
    {
        // Trinomial form: k2 and k3 are fixed to 0, so the validation only requires k1 to be
        // non-zero.
        this(m, k, 0, 0, a, b, 0);
    }

    /**
     * Constructor for Trinomial Polynomial Basis (TPB); the last argument is ignored.
     * @param m  The exponent for the polynomial
     * @param k  The single intermediate term for the polynomial
     * @param a  The coefficient <code>a</code> in the Weierstraß equation
     * @param b  The coefficient <code>b</code> in the Weierstraß equation
     * @param unused  Not used
     */
    public F2mCurve(int m, int k, BigInteger a, BigInteger b, int unused)
    {
        this(m, k, 0, 0, a, b, 0);
    }

    /**
     * Constructor for Polynomial Basis where either the trinomial or
     * pentanomial basis is applied.
     * @param m  The exponent for the polynomial
     * @param k1 If k2 = k3 = 0 then this is the only intermediate term for
     * the polynomial (trinomial basis)
     * @param k2 The second possible intermediate term for the polynomial
     * (pentanomial basis)
     * @param k3 The third possible intermediate term for the polynomial
     * (pentanomial basis)
     * @param a The coefficient <code>a</code> in the Weierstraß equation for
     * non-supersingular elliptic curves over <i>F</i><sub>2<sup>m</sup></sub>.
     * @param b The coefficient <code>b</code> in the Weierstraß equation for
     * non-supersingular elliptic curves over <i>F</i><sub>2<sup>m</sup></sub>.
     * @param unused Not used
     */
    public F2mCurve(int m, int k1, int k2, int k3, BigInteger a, BigInteger b, int unused)
    {
        this.m = m;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;

        // Example: (k1, k2, k3) = (2, 0, 0) passes as a trinomial, (2, 0, 9) fails, (2, 5, 9)
        // passes as a pentanomial and (2, 5, 5) fails.
        if (k1 == 0)
        {
            throw new IllegalArgumentException("k1 must be > 0");
        }

        if (k2 == 0)
        {
            if (k3 != 0)
            {
                throw new IllegalArgumentException("k3 must be 0 if k2 == 0");
            }
        }
        else
        {
            if (k2 <= k1)
            {
                throw new IllegalArgumentException("k2 must be > k1");
            }
            if (k3 <= k2)
            {
                throw new IllegalArgumentException("k3 must be > k2");
            }
        }

        this.infinity = new CurvePoint(this, null, null, false);
        // Built through fromBigInteger, so a and b share this curve's m and polynomial terms.
        this.a = fromBigInteger(a);
        this.b = fromBigInteger(b);
        // c starts at 0, so the y transformation in createPoint and decompressPoint, which applies
        // only for 5 or 6, stays off.
        this.c = 0;
    }

    @Override
    public final CurvePointBase createRawPoint(z92 x, z92 y, boolean withCompression)
    {
        // Coordinates are taken as given; unlike createPoint, no transformation for c = 5 or 6 is
        // applied.
        return new CurvePoint(this, x, y, withCompression);
    }

    @Override
    public final CurvePointBase createPoint(BigInteger x, BigInteger y, boolean withCompression) {
        z92 xElement = fromBigInteger(x);
        z92 yElement = fromBigInteger(y);

        // lambda coordinate systems store y / x + x
        if (this.c == 5 || this.c == 6) {
            if (!xElement.x()) {
                yElement = (yElement.A(xElement.u())).g(xElement);
            }
        }
        return new CurvePoint(this, xElement, yElement, withCompression);
    }

    @Override
    public final z92 fromBigInteger(BigInteger x) {
        return new BinaryFieldElement(this.m, this.k1, this.k2, this.k3, x);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof F2mCurve)) {
            return false;
        }
        F2mCurve that = (F2mCurve) o;
        // c is not compared, so two curves that differ only in coordinate system are equal.
        return ((this.m == that.m) && (this.k1 == that.k1) && (this.k2 == that.k2) && (this.k3 == that.k3))
                && (this.a.equals(that.a)) && (this.b.equals(that.b));
    }

    @Override
    public final int hashCode() {
        // XOR of exactly the fields equals compares, so equal curves hash alike; for a trinomial,
        // k2 and k3 contribute 0.
        return this.a.hashCode() ^ this.b.hashCode() ^ this.m ^ this.k1 ^ this.k2 ^ this.k3;
    }

    @Override
    public final CurvePointBase decompressPoint(BigInteger bigInteger, int i) {
        z92 xElement = fromBigInteger(bigInteger);
        z92 yElement;
        // In this branch y is b with I() applied m - 1 times (three times for m = 4), and the bit
        // i is never consulted.
        if (xElement.x()) {
            z92 acc = this.b;
            for (int i2 = 0; i2 < this.m - 1; i2++) {
                acc = acc.I();
            }
            yElement = acc;
        } else {
            // beta is built from x, a and b; when beta.x() holds, beta itself becomes y and the
            // random search is skipped.
            z92 beta = (xElement.g(this.a)).g((this.b.A(xElement.I().u())));
            yElement = beta;
            if (!beta.x()) {
                // solve z^2 + z = beta with random trials; null when there is no solution
                z92 ZERO = fromBigInteger(BigIntegerConstants.ZERO);
                Random rand = new Random();
                z92 gamma;
                // Each try draws rho uniformly from 0 to 2^m - 1 and runs m - 1 steps (three for m
                // = 4). If z then fails x(), gamma becomes null and the loop stops; otherwise a
                // fresh rho is drawn while gamma.I().g(gamma).x() holds. The Random is unseeded,
                // so the number of tries varies between runs.
                do {
                    z92 rho = fromBigInteger(new BigInteger(this.m, rand));
                    gamma = ZERO;
                    z92 z = beta;
                    for (int i3 = 1; i3 <= this.m - 1; i3++) {
                        z92 z2 = z.I();
                        gamma = (gamma.I()).g((z2.A(rho)));
                        z = z2.g(beta);
                    }
                    if (!z.x()) {
                        gamma = null;
                        break;
                    }
                } while ((gamma.I()).g(gamma).x());
                yElement = gamma;
            }
            // A null gamma from the search ends here as IllegalArgumentException.
            if (yElement == null) {
                throw new IllegalArgumentException("Invalid point compression");
            }
            // i == 1 must agree with M() of the candidate; otherwise h() replaces it before it is
            // combined with x through A.
            if (yElement.M() != (i == 1)) {
                yElement = yElement.h();
            }
            yElement = xElement.A(yElement);
            if (this.c == 5 || this.c == 6) {
                yElement = yElement.q(xElement).g(xElement);
            }
        }
        // The result is flagged compressed whichever branch built y.
        return new CurvePoint(this, xElement, yElement, true);
    }

    @Override
    public final int getFieldSize() {
        // Returns m, the degree, not the polynomial terms.
        return this.m;
    }

    @Override
    public final CurvePointBase getInfinity() {
        return this.infinity;
    }

}
