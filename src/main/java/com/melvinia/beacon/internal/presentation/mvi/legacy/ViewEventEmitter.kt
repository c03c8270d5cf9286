/*
 * Defines a source of view events; postEvent lets an event send itself through emitEvent.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import com.melvinia.beacon.core.livedata.events.EventChannel

internal interface ViewEventEmitter {

    val viewEvents: EventChannel<ViewEvent>

    fun emitEvent(viewEvent: ViewEvent)

    fun ViewEvent.postEvent() {
        emitEvent(this)
    }
}
