/*
 * Holds a reducer's state and one-off events as LiveData: pushStateImmediate wraps each new state
 * with its restoring flag, onEvent emits through an event channel, and subclasses supply
 * initialState and reduce.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.melvinia.beacon.core.livedata.events.ConsumableEvent
import com.melvinia.beacon.core.livedata.events.EventChannel

internal abstract class BaseViewStateReducer<A : Action, S : Any, E : Any> :
    ViewStateReducer<A, S, E>, DefaultLifecycleObserver {

    private val state = MutableLiveData<RestorableViewState<S>>()
    private val events = EventChannel<E>()

    /**
     * distinctUntilChanged drops a push equal to the last one, so the same state with the same
     * restoring flag is not rendered twice.
     */
    open fun getState(): LiveData<RestorableViewState<S>> = state.distinctUntilChanged()
    open fun getEvents(): LiveData<ConsumableEvent<E>> = events.liveData()
    open fun getCurrentState(): S = state.value?.viewState ?: initialState

    /**
     * [MutableLiveData#setValue] can only be called from the main thread.
     */
    override fun pushStateImmediate(viewState: S, restoring: Boolean) {
        state.value = RestorableViewState(viewState, restoring)
    }

    override fun onEvent(viewEvent: E) {
        events.emit(viewEvent)
    }
}
