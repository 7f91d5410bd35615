/*
 * Abstract base that makes subclasses java.security.spec.KeySpec instances without adding members.
 */
package unnamed;

import java.security.spec.KeySpec;

public abstract class KeySpecBase implements KeySpec {
}
