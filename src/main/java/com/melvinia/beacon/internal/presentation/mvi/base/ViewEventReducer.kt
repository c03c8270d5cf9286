/*
 * Lets a reducer emit view events, either directly or after switching to a given coroutine
 * context.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal interface ViewEventReducer<E : Any> {

    fun onEvent(viewEvent: E)

    suspend fun E.postEvent(context: CoroutineContext) {
        withContext(context) { onEvent(this@postEvent) }
    }

    fun E.postEvent() = onEvent(this)
}
