/*
 * The result holder every view model publishes through: a MutableLiveData whose value screens
 * observe and whose setValue/postValue the view models call.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

open class LiveData2<T> : MutableLiveData<T>()
