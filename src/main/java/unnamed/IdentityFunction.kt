/*
 * Returns its argument unchanged, null included.
 */
package unnamed

object IdentityFunction : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? = p0
}
