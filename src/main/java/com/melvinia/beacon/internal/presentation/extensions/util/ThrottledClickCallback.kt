/*
 * Wraps a ThrottledClickListener as a no-argument function that runs its action on its stored
 * view.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

internal class ThrottledClickCallback(private val listener: ThrottledClickListener) : () -> Unit {

    override fun invoke() {
        listener.action(listener.view)
    }
}
