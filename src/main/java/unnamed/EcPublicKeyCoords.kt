/*
 * The base64url x and y coordinates of a checked P-256 public key (EcKeyUtils.publicKeyFromCoords).
 */
package unnamed

data class EcPublicKeyCoords(val x: String, val y: String)
