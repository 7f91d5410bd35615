/*
 * The result holder every view model publishes through: a MutableLiveData whose value screens
 * observe and whose setValue/postValue the view models call. clear() forgets the value without
 * telling the observers (value reads null until the next set), for a cached result that no longer
 * holds.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

open class ClearableLiveData<T> : MutableLiveData<T>() {
    @Volatile
    private var cleared = false

    fun clear() {
        cleared = true
    }

    override fun getValue(): T? = if (cleared) null else super.getValue()

    override fun setValue(value: T?) {
        cleared = false
        super.setValue(value)
    }
}
