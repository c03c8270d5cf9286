/*
 * Wraps a LiveData in a MediatorLiveData that passes a value on only when it differs from the
 * previous one.
 */
package com.melvinia.beacon.internal.data.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import timber.log.Timber

internal fun <T> LiveData<T>.getDistinct(): LiveData<T> {
    val distinctLiveData = MediatorLiveData<T>()
    distinctLiveData.addSource(this, object : Observer<T> {
        private var initialized = false
        private var lastObj: T? = null
        override fun onChanged(obj: T?) {
            // The first value always passes, even null; after that, a value equal to lastObj (null
            // after null included) is logged and dropped.
            if (!initialized) {
                initialized = true
            } else if (obj == null && lastObj == null || obj == lastObj) {
                Timber.d("emission ignored as it's either null or equal to last obj")
                return
            }
            lastObj = obj
            distinctLiveData.setValue(obj)
        }
    })
    return distinctLiveData
}
