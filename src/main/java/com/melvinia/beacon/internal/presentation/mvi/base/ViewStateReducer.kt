/*
 * Contract for reducers that turn actions into states; postState pushes a state as non-restoring,
 * either directly or after switching coroutine context, such as to the main thread.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal interface ViewStateReducer<A : Action, S : Any, E : Any> :
    ViewEventReducer<E> {

    val initialState: S

    fun reduce(action: A, state: S)

    fun pushStateImmediate(viewState: S, restoring: Boolean = false)

    /**
     * [MutableLiveData#setValue] can only be called from the main thread.
     */
    suspend fun S.postState(context: CoroutineContext) {
        withContext(context) {
            pushStateImmediate(this@postState)
        }
    }

    fun S.postState() = pushStateImmediate(this)
}
