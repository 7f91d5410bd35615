/*
 * A suspending adapter that runs the wrapped source's produceInto against whichever producer scope
 * it is invoked with.
 */
package unnamed

class CoroutineEmitter(
    private val channelFlow: ChannelFlowSource
) : suspend (ChannelProducerScope) -> Unit {
    override suspend fun invoke(scope: ChannelProducerScope) {
        channelFlow.produceInto(scope)
    }
}
