/*
 * Something ErrorResetLambda resets when an error arrives.
 */
package unnamed

interface Resettable {
    fun reset(arg: Any?)
}
