/*
 * Gives flows a collect method that wraps every collector in a SafeCollector, which enforces the
 * flow's context and emission rules; each subclass must also be a BlockFlow, since collect casts
 * to it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector

abstract class AbstractSafeFlow<T> : Flow<T> {
        final override suspend fun collect(collector: FlowCollector<T>) {
            // Runs the flow's block against a SafeCollector bound to the caller's context
            val safeCollector = SafeCollector(collector, currentCoroutineContext())
            try {
                (this as BlockFlow<T>).block(safeCollector)
            } finally {
                // Sits in finally so the intercepted continuation is released even when the block
                // throws or is cancelled.
                safeCollector.releaseIntercepted()
            }
        }
    }
