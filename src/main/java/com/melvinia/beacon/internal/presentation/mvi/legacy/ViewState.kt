/*
 * Models the screen states; creating an error state logs its exception through Timber, and
 * FailedState behaves exactly like ErrorState.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import com.melvinia.beacon.BeaconException
import timber.log.Timber

interface ViewState {
    object StartState : ViewState
    object IdleState : ViewState
    object LoadingState : ViewState
    object EmptyState : ViewState
    open class ErrorState(val exception: Throwable) : ViewState {
        init {
            Timber.d(exception)
        }

        val isBeaconException: Boolean
            get() = exception is BeaconException
    }

    class FailedState(error: Throwable) : ErrorState(error)
}
