/*
 * A client key and its certificate, as read from a PKCS#12 blob.
 */
package unnamed

import java.security.PrivateKey
import java.security.cert.Certificate

class KeyPair(val privateKey: PrivateKey, val certificate: Certificate)
