/*
 * Offers optional hooks for states and events whose defaults do nothing.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

internal interface ViewStateCallbacks {
    fun onViewState(state: ViewState) {}
    fun onViewEvent(event: ViewEvent) {}
}
