/*
 * Writes the reducer's current state to a Bundle under a key built from the view name, then pushes
 * it back flagged as restoring so render can tell a restore apart.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import android.os.Bundle
import java.io.Serializable
import timber.log.Timber

/**
 * Saves and restores the state of a view
 */
internal class ViewStateSaver<A : Action, S : Any, E : Any>(
    private val viewModel: MviViewModel<A, S, E>
) {

    private val savedStateKey = "${viewModel.viewName}_SAVED_STATE"

    fun restoreState(bundle: Bundle) {
        (bundle.getSerializable(savedStateKey) as? S)?.let { state ->
            viewModel.reducer.pushStateImmediate(state, restoring = true)
        }
    }

    fun saveState(bundle: Bundle) {
        viewModel.reducer.getCurrentState().let { viewState ->
            if (viewState is Serializable) {
                bundle.putSerializable(savedStateKey, viewState)
            } else {
                // A state that is not Serializable is only logged, so nothing is restored for that
                // view.
                Timber.w("Called savedState with a non serializable state. Skipping.")
            }
        }
    }
}
