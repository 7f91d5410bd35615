/*
 * An R8-merged LiveData observer that hands each value to the function it wraps (kind 7, the
 * form HomeFragment uses for all its observers).
 */
package unnamed

import androidx.lifecycle.Observer

class ObserverAdapter(val kind: Int, val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback(value)
    }
}
