/*
 * Empty abstract base giving subclasses the KeySpec marker type without adding any members.
 */
package unnamed;

import java.security.spec.KeySpec;

public abstract class EncodedKeySpecBase implements KeySpec {
}
