/*
 * One-argument helpers of DpopKeyManager; kind 0 runs the sign-and-verify self-test on a new key
 * pair (DpopKeyManager.runSelfTest).
 */
package unnamed

import java.security.KeyPair

class KeyPairSelfTest(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        else -> DpopKeyManager.runSelfTest(arg as KeyPair)
    }
}
