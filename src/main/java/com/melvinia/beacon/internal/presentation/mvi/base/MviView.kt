/*
 * Connects a screen to an MviViewModel: bindView adds the reducer as a lifecycle observer, then
 * renders each state change and passes each event to reactTo, both scoped to the given
 * LifecycleOwner.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.melvinia.beacon.core.livedata.events.EventObserver

internal interface MviView<A : Action, S : Any, E : Any> {

    val viewModel: MviViewModel<A, S, E>

    fun render(viewState: S, restoring: Boolean)

    fun reactTo(viewEvent: E)

    /**
     * The saver gets this view model, so its bundle key comes from viewName.
     */
    fun createStateSaver() = ViewStateSaver(viewModel)

    fun bindView(lifecycleOwner: LifecycleOwner) {
        viewModel.bindLifecycle(lifecycleOwner)
        viewModel.state.observe(lifecycleOwner, object : Observer<RestorableViewState<S>> {
            override fun onChanged(restorableViewState: RestorableViewState<S>) = render(
                restorableViewState.viewState,
                restorableViewState.restoringState
            )
        })
        viewModel.events.observe(lifecycleOwner, EventObserver(this::reactTo))
    }
}
