/*
 * The authenticator selection every passkey registration asks for: a platform (on-device)
 * authenticator, and the credProps extension so the answer says whether the passkey is
 * discoverable.
 */
package unnamed

object AuthenticatorSelectionFactory {
    @JvmStatic
    fun createDefault(): MutableMap<String, String>? =
        mutableMapOf("authenticatorAttachment" to "platform", "credProps" to "true")
}
