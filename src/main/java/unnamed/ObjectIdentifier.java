/*
 * An ASN.1 object identifier held as a dotted string, built either from that string or from its
 * encoded content bytes. appendArc derives a child identifier from it.
 */
package unnamed;

import java.math.BigInteger;

public final class ObjectIdentifier extends OidBase {
   public ObjectIdentifier() {
   }

   public ObjectIdentifier(String identifier) {
      super(identifier);
   }

   /**
    * Each byte adds its low 7 bits to the running arc, and a set high bit means more bytes follow.
    * The first arc splits into two parts: below 40 gives 0.x, below 80 gives 1.(x-40), and
    * anything else gives 2.(x-80). Example: bytes 0x2A then 0x03 give 42, which becomes "1.2",
    * then 3, for "1.2.3".
    */
   public ObjectIdentifier(byte[] encoding) {
      StringBuffer objId = new StringBuffer();
      boolean first = true;
      long value = 0L;
      BigInteger valueBig = null;

      for(int i = 0; i != encoding.length; ++i) {
         int b = encoding[i];
         // Once the running value passes this bound, accumulation moves to BigInteger so that
         // further 7-bit shifts do not overflow a long.
         if (value <= 72057594037927808L) {
            long c = value + (long)(b & 127);
            if ((b & 128) == 0) {
               if (first) {
                  if (c < 40L) {
                     objId.append('0');
                  } else if (c < 80L) {
                     objId.append('1');
                     c -= 40L;
                  } else {
                     objId.append('2');
                     c -= 80L;
                  }

                  first = false;
               }

               objId.append('.');
               objId.append(c);
               value = 0L;
            } else {
               value = c << 7;
            }
         } else {
            if (valueBig == null) {
               valueBig = BigInteger.valueOf(value);
            }

            BigInteger bigValUp = valueBig.or(BigInteger.valueOf((long)(b & 127)));
            if ((b & 128) == 0) {
               // A first arc that needs BigInteger is always placed under root 2, with 80
               // subtracted.
               if (first) {
                  objId.append('2');
                  bigValUp = bigValUp.subtract(BigInteger.valueOf(80L));
                  first = false;
               }

               objId.append('.');
               objId.append(bigValUp);
               valueBig = null;
               value = 0L;
            } else {
               valueBig = bigValUp.shiftLeft(7);
            }
         }
      }

      this.identifier = objId.toString();
      // The encoding is stored as a clone, so later changes to the caller's array do not reach
      // this object.
      this.encoding = ByteUtils.clone(encoding);
   }

   public final ObjectIdentifier appendArc(String arc) {
      // The new identifier gets only its identifier string set here. isValidBranch checks the arc
      // from index 0, and an invalid arc throws IllegalArgumentException.
      ObjectIdentifier oid = new ObjectIdentifier();
      if (isValidBranch(0, arc)) {
         oid.identifier = ActivityViewModelKt.appendToString(new StringBuilder(), this.identifier, ".", arc);
         return oid;
      } else {
         throw new IllegalArgumentException(ActivityViewModelKt.concat("string ", arc, " not a valid OID branch"));
      }
   }
}
