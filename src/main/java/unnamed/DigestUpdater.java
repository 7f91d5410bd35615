/*
 * Contract for feeding an id array and a key into a caller-supplied MessageDigest.
 */
package unnamed;

import java.security.MessageDigest;

public interface DigestUpdater {
    void updateDigest(byte[] id, Object key, MessageDigest messageDigest);
}
