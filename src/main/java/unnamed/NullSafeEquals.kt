/*
 * Uses Kotlin ==, so two nulls compare equal without equals being called.
 */
package unnamed

/**
 * Equality check that also accepts null values.
 */
internal object NullSafeEquals : (Any?, Any?) -> Boolean {
    override fun invoke(p1: Any?, p2: Any?): Boolean = p1 == p2
}
