package com.melvinia.beacon.internal.presentation.mvi.base

/**
 * A ViewState that can be restored from a Bundle
 */
internal data class RestorableViewState<S : Any>(
    val viewState: S,
    val restoringState: Boolean = false
)
