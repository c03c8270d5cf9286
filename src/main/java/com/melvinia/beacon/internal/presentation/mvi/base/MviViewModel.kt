/*
 * Links a reducer to its view by mirroring the reducer's state and event LiveData into mediators
 * that views observe, while dispatch hands each action and the latest state to reduce.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.melvinia.beacon.core.livedata.events.ConsumableEvent

internal class MviViewModel<A : Action, S : Any, E : Any>(
    val viewName: String,
    val reducer: BaseViewStateReducer<A, S, E>
) : BaseViewModel<A, S, E>() {

    override val state = MediatorLiveData<RestorableViewState<S>>()
    override val events = MediatorLiveData<ConsumableEvent<E>>()

    init {
        // Seeding the initial state here keeps state.value non-null, which dispatch relies on.
        state.value = RestorableViewState(reducer.initialState)
        state.addSource(reducer.getState(), state::setValue)
        events.addSource(reducer.getEvents(), object : Observer<ConsumableEvent<E>> {
            // An ErrorEvent flagged shouldRethrow is thrown inside this observer on the delivering
            // thread and is never forwarded to views.
            override fun onChanged(event: ConsumableEvent<E>) {
                // Errors that can't be handled are rethrown, every other event is forwarded
                (event.peekContent() as? ErrorEvent)?.let { if (it.shouldRethrow) throw it.throwable }
                events.value = event
            }
        })
    }

    override fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(reducer)
    }

    override fun dispatch(action: A) {
        reducer.reduce(action, state.value!!.viewState)
    }
}
