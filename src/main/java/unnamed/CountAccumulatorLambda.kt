/*
 * Fold step that counts SuspendMarker elements and passes every other element's accumulator
 * through unchanged.
 */
package unnamed

internal object CountAccumulatorLambda : (Any?, ContextElement) -> Any? {
  override fun invoke(acc: Any?, element: ContextElement): Any? {
    if (element is SuspendMarker) {
      val current = acc as? Int ?: 1
      // A zero count returns the marker itself instead of a number.
      if (current == 0) {
        return element
      } else {
        return current + 1
      }
    } else {
      return acc
    }
  }
}
