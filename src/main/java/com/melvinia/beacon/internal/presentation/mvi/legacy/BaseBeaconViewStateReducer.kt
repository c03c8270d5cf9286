/*
 * Keeps reducer states in a LiveData and events in an EventChannel; viewState falls back to
 * IdleState until a state has been set.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.core.livedata.events.EventChannel

internal abstract class BaseBeaconViewStateReducer: ViewStateReducer, DefaultLifecycleObserver {
    override val viewStates = MutableLiveData<ViewState>()
    override val viewEvents = EventChannel<ViewEvent>()

    override val initialState: ViewState
        get() = ViewState.IdleState

    override fun setViewState(viewState: ViewState) {
        // Setting value directly must happen on the main thread.
        viewStates.value = viewState
    }

    override fun emitEvent(viewEvent: ViewEvent) {
        viewEvents.emit(viewEvent)
    }

    fun dispatchEvent(viewEvent: ViewEvent) {
        viewEvents.dispatch(viewEvent)
    }

    fun updateState(viewState: ViewState) {
        // postValue delivers later on the main thread, so viewState may still show the old state
        // right after this call.
        viewStates.postValue(viewState)
    }

    val viewState: ViewState
        get() = viewStates.value ?: initialState
}
