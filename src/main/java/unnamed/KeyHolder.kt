/*
 * What a key snapshot says about the key pair itself: the RFC 7638 JWK thumbprint of its public
 * key (how the server's binding names the key) and the protection level of where it is kept.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopProtectionLevel

class KeyHolder(
    val thumbprint: String,
    val protectionLevel: DpopProtectionLevel?,
) {
    override fun equals(other: Any?): Boolean =
        other is KeyHolder && other.thumbprint == thumbprint && other.protectionLevel == protectionLevel

    override fun hashCode(): Int = thumbprint.hashCode() * 31 + (protectionLevel?.hashCode() ?: 0)

    override fun toString(): String = "KeyHolder(protectionLevel=$protectionLevel)"
}
