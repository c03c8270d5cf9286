/*
 * Declares the contract each screen's view model keeps. The view binds it to a lifecycle owner and
 * sends actions through dispatch. It observes two streams whose types the subclass fixes: state
 * wrapped as RestorableViewState, and events wrapped as ConsumableEvent.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.melvinia.beacon.core.livedata.events.ConsumableEvent

/**
 * What a screen dispatches to its reducer.
 */
internal interface Action

/**
 * An event telling of an error; one that shouldRethrow is thrown instead of reaching the view.
 */
internal interface ErrorEvent {
    val throwable: Throwable
    val shouldRethrow: Boolean
}

internal abstract class BaseViewModel<A : Action, S : Any, E : Any> : ViewModel() {
    abstract val state: LiveData<RestorableViewState<S>>
    abstract val events: LiveData<ConsumableEvent<E>>

    abstract fun bindLifecycle(lifecycleOwner: LifecycleOwner)

    abstract fun dispatch(action: A)
}
