/*
 * Drops repeated actions that fall inside a time window. The window is measured with
 * elapsedRealtime, so wall-clock changes do not affect it.
 */
package com.melvinia.beacon.internal.presentation.common

import android.os.SystemClock

/**
 * Runs an action unless the last one it ran was less than delay milliseconds ago.
 */
internal class ClickThrottler(private val delay: Long = 1000L) {
    private var lastRun: Long? = null

    fun throttle(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        // Skipped calls do not move lastRun. With 1000 ms, calls at 5000 and 6000 run but a call
        // at 5600 does not, since the comparison is >=.
        if (lastRun.let { it == null || now - it >= delay }) {
            lastRun = now
            action()
        }
    }
}
