/*
 * Boots the library inside the Robolectric application against an ApiServerStub and gives tests a
 * polling wait that keeps the main looper running, so work posted to the main thread gets to run.
 */
package com.melvinia.beacon

import android.app.Application
import android.os.Looper
import com.melvinia.beacon.stubs.ApiServerStub
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the library as the host app does, against the API stand-in (and the realtime one, when given).
 */
object TestStart {
    const val APP_KEY = "test-app-key"
    const val SECRET = "test-secret"

    /**
     * realtimePort defaults to 1 when no realtime server is given; the realtime host is always
     * loopback.
     */
    fun start(api: ApiServerStub, realtimePort: Int = 1): Application {
        val context = RuntimeEnvironment.getApplication()
        Beacon.init(context, BeaconSettings(api.baseUrl, APP_KEY, "127.0.0.1", realtimePort))
        return context
    }
}

/**
 * Runs the main looper until the condition holds; fails after ten seconds.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Each pass drains the main looper so main-thread work can make the condition true, and
        // the 20 ms sleep lets background threads progress.
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}
