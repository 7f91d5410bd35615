/*
 * Error callback that always resets the owner with null and ignores the error it receives.
 */
package unnamed

class ErrorResetLambda(private val owner: Resettable, private val wrapper: ErrorState) :
    Function1<Throwable?, Unit> {

    override fun invoke(error: Throwable?) {
        val target = owner
        target.reset(null)
    }
}
