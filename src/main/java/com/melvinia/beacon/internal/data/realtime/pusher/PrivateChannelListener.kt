/*
 * Private-channel counterpart of the presence listener: it hands each non-null Pusher event to the
 * realtime event handler and keeps an authFailed flag, which an authentication failure sets and
 * the next event clears. A null event is ignored and leaves the flag as it is.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import timber.log.Timber

internal class PrivateChannelListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : PrivateChannelEventListener {

    var authFailed = false

    override fun onAuthenticationFailure(message: String, e: Exception) {
        authFailed = true
        Timber.e(e, "private onAuthenticationFailure $message")
    }

    override fun onSubscriptionSucceeded(channelName: String) {
        Timber.d("private onSubscriptionSucceeded $channelName")
    }

    override fun onEvent(event: PusherEvent?) {
        event?.also {
            Timber.d("private onEvent: ${it.eventName}, ${it.channelName}")
            realtimeEventHandler.handleEvent(it.eventName, it.data)
            authFailed = false
        }
    }
}
