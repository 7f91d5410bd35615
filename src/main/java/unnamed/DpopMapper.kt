/*
 * Lazy initialisers of the DPoP key helpers; kind 24 gives the P-256 (secp256r1) curve parameters
 * EcKeyUtils checks every public key against.
 */
package unnamed

import java.security.AlgorithmParameters
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec

class DpopMapper(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        else -> AlgorithmParameters.getInstance("EC").run {
            init(ECGenParameterSpec("secp256r1"))
            getParameterSpec(ECParameterSpec::class.java)
        }
    }
}
