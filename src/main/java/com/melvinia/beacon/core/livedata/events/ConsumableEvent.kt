/*
 * Delivers one-shot events through LiveData so that each is handled once. EventChannel wraps every
 * value in a new ConsumableEvent; EventObserver unwraps it with getContentIfNotHandled, which sets
 * hasBeenHandled, so a re-delivery to a new observer gets null and is skipped. peekContent reads
 * the value without consuming it.
 */
package com.melvinia.beacon.core.livedata.events

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * An event that a LiveData holds, to be handled once: a later observer, as after a rotation, gets
 * no content from it.
 */
internal class ConsumableEvent<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /**
     * Returns the content on the first call and marks it handled; every later call returns null.
     */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    fun peekContent(): T = content
}

/**
 * Hands each event's content to onEventUnhandledContent, once.
 */
internal class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<ConsumableEvent<T>> {
    override fun onChanged(event: ConsumableEvent<T>?) {
        event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}

/**
 * Events as LiveData: emit on the main thread, dispatch from any thread.
 */
internal class EventChannel<T> {
    private val events = MutableLiveData<ConsumableEvent<T>>()
    private val mainThread = Handler(Looper.getMainLooper())

    fun liveData(): LiveData<ConsumableEvent<T>> = events

    fun emit(event: T) {
        // setValue is only allowed on the main thread; dispatch is the way to send from other
        // threads.
        events.value = ConsumableEvent(event)
    }

    /**
     * Each event is set on the main thread in its own turn, in order: postValue would keep only
     * the last of those posted before the main thread runs.
     */
    fun dispatch(event: T) {
        // Each post queues its own emit, so three dispatches give three separate values, in order.
        mainThread.post { emit(event) }
    }
}
