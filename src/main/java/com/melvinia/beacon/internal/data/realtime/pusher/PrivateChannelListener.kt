package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import g.c.a.e.g_2
import g.c.a.e.h_2
import s.a.a

internal class PrivateChannelListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : g_2 {

    /**
     * Set on authentication failure and cleared once any non-null event arrives on this channel.
     */
    var authFailed = false

    override fun f(message: String, e: Exception) {
        authFailed = true
        a.e(e, "private onAuthenticationFailure $message")
    }

    override fun a(channelName: String) {
        a.a("private onSubscriptionSucceeded $channelName")
    }

    override fun e(event: h_2?) {
        // A null event is skipped and leaves authFailed as it was.
        event?.also {
            a.a("private onEvent: ${it.c()}, ${it.a()}")
            realtimeEventHandler.handleEvent(it.c(), it.b())
            authFailed = false
        }
    }
}
