/*
 * A single shared object, so every use reuses one stateless instance.
 */
package unnamed

// Returns the context element as np, or null when it is of another type
object TargetElementCast : (fp) -> np? {
    override fun invoke(element: fp): np? = element as? np
}
