/*
 * An action identified by its index (TopGoUtils.defaultAction is index 0).
 */
package unnamed

class IndexedAction(val index: Int)
