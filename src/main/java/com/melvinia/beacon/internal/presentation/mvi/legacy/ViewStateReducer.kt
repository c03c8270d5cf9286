/*
 * Defines a reducer that turns an action and the current state into new states, published through
 * setViewState or postState, and that can be registered as a lifecycle observer.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData

internal interface ViewStateReducer : ViewEventEmitter, LifecycleObserver {
    val viewStates: LiveData<ViewState>

    val initialState: ViewState

    fun setViewState(viewState: ViewState)

    fun ViewState.postState() {
        setViewState(this)
    }

    fun reduce(action: ViewAction, state: ViewState)
}
