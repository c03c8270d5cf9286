/*
 * Wraps a ViewStateReducer in a view model: the reducer's states and events are mirrored into
 * MediatorLiveData here, and each action goes back to the reducer together with the last mirrored
 * state.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.melvinia.beacon.core.livedata.events.ConsumableEvent

internal class ReducerViewModel(
    private val reducer: ViewStateReducer
) : BaseViewModel() {
    override val viewStates = MediatorLiveData<ViewState>()
    override val viewEvents = MediatorLiveData<ConsumableEvent<ViewEvent>>()

    init {
        // Seeding the state here keeps the non-null assertion in dispatchAction from failing
        // before the reducer has published anything.
        viewStates.value = reducer.initialState

        viewStates.addSource(
            reducer.viewStates,
            object : Observer<ViewState?> {
                override fun onChanged(viewState: ViewState?) {
                    // Beacon exceptions are rethrown instead of being published as a state
                    if (viewState is ViewState.ErrorState && viewState.isBeaconException) {
                        // The throw skips the assignment below, so the previously mirrored state
                        // stays current.
                        throw viewState.exception
                    }

                    viewStates.value = viewState
                }
            }
        )
        viewEvents.addSource(
            reducer.viewEvents.liveData(),
            object : Observer<ConsumableEvent<ViewEvent>> {
                override fun onChanged(event: ConsumableEvent<ViewEvent>) {
                    viewEvents.value = event
                }
            }
        )
    }

    override fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        // Lets the reducer receive this owner's lifecycle callbacks.
        lifecycleOwner.lifecycle.addObserver(reducer)
    }

    override fun dispatchAction(action: ViewAction) {
        reducer.reduce(action, viewStates.value!!)
    }
}
