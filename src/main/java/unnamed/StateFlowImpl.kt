/*
 * Holds one conflated value and pushes its changes to any number of suspended collectors. setValue
 * swaps the value under the object lock, then, outside the lock, marks each collector's slot
 * pending or resumes the continuation parked there. collect loops: it emits the current value when
 * that value differs from the last one emitted, and otherwise parks on its slot. Slots come from
 * the SlotAllocator base, and the sequence counter lets concurrent setValue calls hand their
 * notifications to the update already running.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StateFlowImpl(initialState: Any) : SlotAllocator(),
    MutableStateFlow<Any?>, Flow<Any?>, FusibleFlow<Any?>  {
    /**
     * Null values are stored as the NULL marker, so this field never holds null; value and collect
     * map the marker back to null.
     */
    @Volatile
    private var _state: Any

    /**
     * Even while no notify loop runs and odd while one does; each setValue that arrives during a
     * loop adds 2, and the running loop answers that with another pass.
     */
    @JvmField
    var sequence: Int = 0

    init {
        _state = initialState
    }

    override val value: Any?
        get() {
            val state = stateUpdater.get(this)
            return if (state === NULL) null else state
        }

    /**
     * Never suspends or fails, so it always reports success.
     */
    override fun tryEmit(value: Any?): Boolean {
        setValue(value)
        return true
    }

    /**
     * Conflated requests get this flow itself. Any other setting, for example capacity 10 with
     * SUSPEND, goes to SdkUtils.createChannel.
     */
    override fun fuse(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): Flow<Any?> {
        // state flow is always conflated
        return if ((capacity in 0..1 || capacity == Channel.BUFFERED) && onBufferOverflow == BufferOverflow.DROP_OLDEST) {
            this
        } else {
            SdkUtils.createChannel(this, context, capacity, onBufferOverflow)
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    override suspend fun collect(collector: FlowCollector<Any?>): Nothing {
        // The slot is the handshake point with setValue, and it is released in finally whether the
        // loop ends by cancellation or by a collector exception.
        val slot = allocateSlot() as SlotNode
        try {
            var oldState : Any? = null // previously emitted state (null -- nothing emitted yet)
            val collectorJob = currentCoroutineContext()[Job]
            // The loop starts by delivering the current value without waiting first
            while (true) {
                val newState = _state
                // always check for cancellation
                if (collectorJob != null && !collectorJob.isActive) throw collectorJob.getCancellationException()
                // Conflate value emissions using equality
                if (oldState == null || oldState != newState) {
                    collector.emit(if (newState === NULL) null else newState)
                    oldState = newState
                }
                // take a pending update without suspending, otherwise wait for the next one
                val previousState = SlotNode.slotStateUpdater.getAndSet(slot, NONE)!!
                if (previousState !== PENDING) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        while (true) {
                            // The continuation is stored only if the slot is still NONE, so that
                            // makePending can later find it and resume it.
                            if (SlotNode.slotStateUpdater.compareAndSet(slot, NONE, cont)) break
                            // an update came in meanwhile: resume right away
                            if (SlotNode.slotStateUpdater.get(slot) !== NONE) {
                                cont.resumeWith(Result.success(Unit))
                                break
                            }
                        }
                    }
                }
            }
        } finally {
            freeSlot(slot)
        }
    }

    override fun createSlot(): FlowSlot = SlotNode()

    @Suppress("UNCHECKED_CAST")
    override fun createSlotArray(): Array<FlowSlot?> = arrayOfNulls<SlotNode>(2) as Array<FlowSlot?>

    override suspend fun emit(value: Any?) {
        setValue(value)
    }

    /**
     * Trace: an idle sequence of 0 becomes 1, the slots are marked, and the recheck finds 1 and
     * stores 2. A call that lands during marking turns 1 into 3 and returns; the recheck sees 3,
     * rereads the slots, marks them again and stores 4.
     */
    fun setValue(value: Any?) {
        val newState = value ?: NULL
        var oldState: Any? = null
        var curSequence: Int = 0
        var curSlots: Array<FlowSlot?>? = null
        synchronized(this) {
            oldState = _state
            if (oldState == newState) return // Don't do anything if value is not changing

            _state = newState
            curSequence = sequence
            if ((curSequence and 1) == 0) { // even sequence means no ongoing update
                curSequence++ // make it odd
                sequence = curSequence
            } else {
                // update is already in process, notify it, and return
                sequence = curSequence + 2 // change sequence to notify, keep it odd
                return
            }
            curSlots = slots // read current reference to collectors under lock
        }
        // Notify collectors outside of the lock until no further update came in
        while (true) {
            // Null array entries are skipped.
            curSlots?.forEach {
                it?.let { (it as SlotNode).makePending() }
            }
            // check if the value was updated again while we were updating the old one
            synchronized(this) {
                if (sequence == curSequence) { // nothing changed, we are done
                    sequence = curSequence + 1 // make sequence even again
                    return // done
                }
                // reread everything for the next loop under the lock
                curSequence = (sequence)
                curSlots = slots
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun SlotNode.makePending() {
        val updater = SlotNode.slotStateUpdater
        loop@ while (true) {
            val s = updater.get(this) ?: return // free slot
            if (s === PENDING) return // already marked
            if (s === NONE) { // mark as pending
                do {
                    if (updater.compareAndSet(this, s, PENDING)) return // success
                } while (updater.get(this) === s)
                continue@loop
            }
            // otherwise, it is a waiting collector => clear it and resume it
            do {
                // Clearing the slot to NONE before resuming means only one caller resumes the
                // continuation.
                if (updater.compareAndSet(this, s, NONE)) {
                    (s as Continuation<Unit>).resumeWith(Result.success(Unit))
                    return
                }
            } while (updater.get(this) === s)
        }
    }

    companion object {
        /**
         * Field updater over _state, which the value getter uses for its reads.
         */
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<StateFlowImpl, Any> =
            AtomicReferenceFieldUpdater.newUpdater(StateFlowImpl::class.java, Any::class.java, "_state")
    }
}
