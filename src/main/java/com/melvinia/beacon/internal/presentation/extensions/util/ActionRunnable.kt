package com.melvinia.beacon.internal.presentation.extensions.util

/**
 * Simple [Runnable] that defers an action, performed every time it runs.
 * @param action Action performed in [run].
 */
internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    /**
     * Runs the action on every call, so one instance can be posted repeatedly.
     */
    override fun run() {
        action()
    }
}
