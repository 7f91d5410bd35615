/*
 * Serves as a function value that narrows a context element to MatchedElement, or null.
 */
package unnamed

/** Returns the element when it is a [MatchedElement], otherwise null. */
object ElementSafeCast : (ContextElement) -> MatchedElement? {
    override fun invoke(element: ContextElement): MatchedElement? {
        return element as? MatchedElement
    }
}
