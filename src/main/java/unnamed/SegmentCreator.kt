/*
 * Builds a new ChannelSegment from id and prev, reusing prev.e; it throws if prev.e is null.
 */
package unnamed

object SegmentCreator : (Long, ChannelSegment) -> ChannelSegment {
    override fun invoke(id: Long, prev: ChannelSegment): ChannelSegment {
        return ChannelSegment(id, prev, prev.e!!, 0)
    }
}
