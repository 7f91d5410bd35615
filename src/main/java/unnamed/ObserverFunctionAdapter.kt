/*
 * Wraps a function as a LiveData Observer that passes each value to it. Equality and hash follow
 * the wrapped function, so two adapters around the same function compare equal.
 */
package unnamed

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(
    val kind: Int,
    val function: Function1<*, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun getFunctionDelegate(): kotlin.Function<*> = function

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        @Suppress("UNCHECKED_CAST") (function as (Any?) -> Unit)(value)
    }
}
