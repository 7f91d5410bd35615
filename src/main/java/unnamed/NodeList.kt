/*
 * The head of a job's list of completion handlers; as a job state it is active and is its own
 * list.
 */
package unnamed

class NodeList : LinkedNode(), Incomplete {
    override val isActive: Boolean
        get() = true

    override val list: NodeList
        get() = this
}
