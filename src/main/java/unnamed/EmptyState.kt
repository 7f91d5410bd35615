/*
 * The state of an active job with no completion handler installed.
 */
package unnamed

object EmptyState : Incomplete {
    override val isActive: Boolean
        get() = true

    override val list: NodeList?
        get() = null

    override fun toString(): String = "Empty{Active}"
}
