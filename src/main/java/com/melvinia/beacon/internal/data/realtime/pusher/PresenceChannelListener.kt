/*
 * Pusher presence-channel listener that passes each non-null event's name and data to the realtime
 * event handler and tracks whether authentication failed. authFailed is set on an authentication
 * failure and cleared by any later event. PusherService reads it in reauthenticateIfNeeded and
 * resets it on disconnect.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import timber.log.Timber

internal class PresenceChannelListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : PresenceChannelEventListener {

    var authFailed = false

    override fun onAuthenticationFailure(message: String, e: Exception) {
        authFailed = true
        Timber.e(e, "Presence onAuthenticationFailure $message")
    }

    override fun onSubscriptionSucceeded(channelName: String) {
        Timber.d("Presence onSubscriptionSucceeded $channelName")
    }

    /**
     * The member join, leave and member-list callbacks do nothing, so presence data reaches the
     * handler only through onEvent.
     */
    override fun userSubscribed(channelName: String?, member: User?) {
    }

    override fun userUnsubscribed(channelName: String?, member: User?) {
    }

    override fun onUsersInformationReceived(channelName: String?, members: MutableSet<User>?) {
    }

    override fun onEvent(event: PusherEvent?) {
        event?.also {
            Timber.d("Presence onEvent: ${it.eventName}, ${it.channelName}")
            realtimeEventHandler.handleEvent(it.eventName, it.data)
            authFailed = false
        }
    }
}
