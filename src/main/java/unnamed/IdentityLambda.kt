/*
 * Fold step that ignores each element and returns the accumulator unchanged.
 */
package unnamed

object IdentityLambda : Function2<SlotArray, ContextElement, SlotArray> {
    override fun invoke(acc: SlotArray, element: ContextElement): SlotArray = acc
}
