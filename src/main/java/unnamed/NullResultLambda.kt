/*
 * Function object that takes no arguments and always returns null.
 */
package unnamed

object NullResultLambda : () -> Void? {

    override fun invoke(): Void? {
        return null
    }
}
