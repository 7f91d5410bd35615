/*
 * Factory creating a SemaphoreSegmentNode from an id and a predecessor, with 0 as the third
 * argument.
 */
package unnamed

object CreateSemaphoreSegmentFunction : (Long, SemaphoreSegmentNode?) -> SemaphoreSegmentNode {
    override fun invoke(id: Long, prev: SemaphoreSegmentNode?): SemaphoreSegmentNode {
        return SemaphoreSegmentNode(id, prev, 0)
    }
}
