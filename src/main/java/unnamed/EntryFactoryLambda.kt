/*
 * Wraps a key and value into a MapEntry as a two-argument function object.
 */
package unnamed

internal object EntryFactoryLambda : (Any?, Any?) -> Map.Entry<Any?, Any?> {
  override fun invoke(key: Any?, value: Any?): Map.Entry<Any?, Any?> {
    return MapEntry(key, value)
  }
}
