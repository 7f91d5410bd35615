/*
 * A job state before completion: whether the job is active, and its list of completion handlers
 * (null while it has none or a single one).
 */
package unnamed

interface Incomplete {
    val isActive: Boolean
    val list: NodeList?
}
