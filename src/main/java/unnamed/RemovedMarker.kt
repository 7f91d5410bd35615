/*
 * Put in a removed LinkedNode's next link: ref is the node that followed it.
 */
package unnamed

class RemovedMarker(@JvmField val ref: LinkedNode)
