package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import g.c.a.e.h_2
import g.c.a.e.k_2
import s.a.a

internal class PresenceChannelListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : g.c.a.e.e_2 {

    /**
     * Set on authentication failure and cleared once any non-null event arrives on this channel.
     */
    var authFailed = false

    override fun f(message: String, e: Exception) {
        authFailed = true
        a.e(e, "Presence onAuthenticationFailure $message")
    }

    override fun a(channelName: String) {
        a.a("Presence onSubscriptionSucceeded $channelName")
    }

    /**
     * Member join, leave and list callbacks are deliberately ignored.
     */
    override fun b(channelName: String?, member: k_2?) {
    }

    override fun d(channelName: String?, member: k_2?) {
    }

    override fun c(channelName: String?, members: MutableSet<k_2>?) {
    }

    override fun e(event: h_2?) {
        // A null event is skipped and leaves authFailed as it was.
        event?.also {
            a.a("Presence onEvent: ${it.c()}, ${it.a()}")
            realtimeEventHandler.handleEvent(it.c(), it.b())
            authFailed = false
        }
    }
}
