/*
 * Sets a LiveData value directly on the main thread; from any other thread it posts the value
 * instead.
 */
package unnamed

import android.os.Looper
import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T?>.setValueOnMain(newValue: T?) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        value = newValue
    } else {
        postValue(newValue)
    }
}
