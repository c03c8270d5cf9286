/*
 * Supplies a view model whose state and event streams have no sources and are never set, so
 * observers get nothing, and whose lifecycle binding and actions do nothing.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import com.melvinia.beacon.core.livedata.events.ConsumableEvent

internal class NoOpViewModel : BaseViewModel() {
    override val viewStates = MediatorLiveData<ViewState>()
    override val viewEvents = MediatorLiveData<ConsumableEvent<ViewEvent>>()

    override fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        // no-op
    }

    override fun dispatchAction(action: ViewAction) {
        // no-op
    }
}
