/*
 * Declares the older view-model contract. Actions, events and state are fixed to the ViewAction,
 * ViewEvent and ViewState interfaces instead of being type parameters of the class.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.melvinia.beacon.core.livedata.events.ConsumableEvent

internal interface ViewAction

internal interface ViewEvent

internal abstract class BaseViewModel : ViewModel() {
    abstract val viewStates: LiveData<ViewState>
    abstract val viewEvents: LiveData<ConsumableEvent<ViewEvent>>

    abstract fun bindLifecycle(lifecycleOwner: LifecycleOwner)

    abstract fun dispatchAction(action: ViewAction)
}
