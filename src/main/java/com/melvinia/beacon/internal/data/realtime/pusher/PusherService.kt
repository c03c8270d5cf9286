/*
 * Runs the Pusher connection for a chat. When the connection reaches CONNECTED, it reads the
 * cached chat envelope for the presence and private channel names and subscribes each channel with
 * its listener and event names. It also sends typing events on the presence channel. Auth failures
 * are tracked in the authorizer and in both listeners. reauthenticateIfNeeded resubscribes or
 * reconnects when any of them is set, and disconnect clears the channel names and that failure
 * state.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealTimeEventUserWrapper
import com.melvinia.beacon.internal.data.realtime.RealTimeEventWithUserApiWrapper
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.common.ClickThrottler
import com.melvinia.beacon.core.domain.repository.ChatDataSource
import com.melvinia.beacon.data.local.JsonParser
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository
import com.pusher.client.Pusher
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

internal class PusherService(
    private val chatRepository: ChatRepository,
    private val presenceListener: PresenceChannelListener,
    private val privateListener: PrivateChannelListener,
    private val pusherAuthorizer: PusherAuthorizer,
    private val pusher: Pusher,
    parser: JsonParser,
    ioContext: CoroutineContext = Dispatchers.IO,
    job: Job = SupervisorJob(),
    private val triggerThrottler: ClickThrottler = ClickThrottler(100L)
) {

    /**
     * Built with CoroutineExceptionHandler.Key, so coroutines launched in coroutineScope find it
     * in their context and their failures are logged rather than passed on.
     */
    private class PusherExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(exception, "PusherService CoroutineExceptionHandler Caught $exception")
        }
    }

    private val wrapperAdapter =
        parser.forClass(RealTimeEventWithUserApiWrapper::class.java)

    /**
     * With the default SupervisorJob, one failed launch does not cancel the scope or later
     * launches.
     */
    private val coroutineScope =
        CoroutineScope(
            ioContext
                .plus(PusherExceptionHandler(CoroutineExceptionHandler.Key))
                .plus(job)
        )

    // implicitly subscribed to when "onPusherConnected" is called
    var presenceChannelName: String = ""
    /**
     * An empty string means no channel is known; the value comes from the chat envelope and
     * disconnect clears it.
     */
    private var privateChannelName: String = ""

    /**
     * Only these event names are bound on the private channel, so only they reach
     * privateListener.onEvent.
     */
    private val privateEventNames = arrayOf(
        EventType.MESSAGE_ADDED.toString(),
        EventType.MESSAGE_UPDATED.toString(),
        EventType.EVENT_ADDED.toString(),
        EventType.CHAT_ENDED.toString(),
        EventType.CUSTOMER_INACTIVE.toString()
    )

    private val presenceEventNames = arrayOf(
        EventType.AGENT_JOINED.toString(),
        EventType.USER_TYPING.toString(),
        EventType.USER_STOPPED_TYPING.toString()
    )

    private fun subscribePresenceChannel(channelName: String) {
        // A channel the client already knows is not subscribed again; only its subscribed state is
        // logged.
        val presenceChannel = pusher.getPresenceChannel(channelName)
        if (presenceChannel == null) {
            pusher.subscribePresence(channelName, presenceListener, *presenceEventNames)
        } else {
            Timber.d("presenceChannel $channelName isSubscribed? ${presenceChannel.isSubscribed}")
        }
    }

    private fun subscribePrivateChannel(channelName: String) {
        val privateChannel = pusher.getPrivateChannel(channelName)
        if (privateChannel == null) {
            pusher.subscribePrivate(channelName, privateListener, *privateEventNames)
        } else {
            Timber.d("privateChannel $channelName isSubscribed? ${privateChannel.isSubscribed}")
        }
    }

    fun connect() {
        pusher.connect(connectionStateListener, ConnectionState.ALL)
    }

    fun sendTypingStatus(customer: UserApi, typing: Boolean) {
        // The payload wraps the customer as the event's user, and the typing flag picks the event
        // name.
        triggerThrottler.throttle {
            val subscribedPresenceChannel = pusher.getPresenceChannel(presenceChannelName)
            val eventType = if (typing) EventType.USER_TYPING else EventType.USER_STOPPED_TYPING
            val json = wrapperAdapter.toJson(
                RealTimeEventWithUserApiWrapper(
                    RealTimeEventUserWrapper(
                        customer
                    )
                )
            )
            subscribedPresenceChannel.trigger(
                eventType.eventName,
                json
            )
        }
    }

    /**
     * After this, isPresenceSubscribed returns false and reauthenticateIfNeeded does nothing until
     * a new auth failure is recorded.
     */
    fun disconnect() {
        pusher.disconnect()
        presenceChannelName = ""
        privateChannelName = ""
        resetAuthState()
    }

    fun isPresenceSubscribed(): Boolean {
        // Needs a known name, an existing channel that is subscribed and a CONNECTED connection;
        // if any is missing the result is false.
        return if (presenceChannelName.isNotEmpty() && pusher.getPresenceChannel(presenceChannelName) != null) {
            pusher.getPresenceChannel(presenceChannelName).isSubscribed && isPusherConnected()
        } else {
            false
        }
    }

    fun reauthenticateIfNeeded() {
        if (pusherAuthorizer.hasAuthFailures() ||
            presenceListener.authFailed ||
            privateListener.authFailed
        ) {
            Timber.d("Re-Auth Pusher due to auth error")

            // While connected, resubscribing is enough. Otherwise connect() leads to CONNECTED,
            // which subscribes through onPusherConnected.
            if (isPusherConnected()) {
                requestAuthTokensAndSubscribe()
            } else {
                connect()
            }
        }
    }

    private val connectionStateListener = object : ConnectionEventListener {

        override fun onConnectionStateChange(connectionStateChange: ConnectionStateChange) {
            Timber.d("State changed to ${connectionStateChange.currentState} from ${connectionStateChange.previousState}")

            // Only CONNECTED starts any work; every other state is only logged.
            when (connectionStateChange.currentState) {
                ConnectionState.CONNECTED -> onPusherConnected()
                ConnectionState.DISCONNECTED -> Timber.d("Pusher Disconnected")
                else -> Timber.d("Pusher IN_FLIGHT")
            }
        }

        override fun onError(reason: String?, message: String?, e: Exception?) {
            Timber.w(e, "There was a problem connecting! $message : $reason")
        }
    }

    private fun isPusherConnected(): Boolean {
        // Reads the live connection state on each call instead of keeping a copy.
        return pusher.connection.state === ConnectionState.CONNECTED
    }

    private fun onPusherConnected() {
        Timber.i("Pusher Connected. Next: authenticate and subscribe to private and presence channels")

        requestAuthTokensAndSubscribe()
    }

    private fun requestAuthTokensAndSubscribe() {
        // The envelope is read only from the cache. If none is cached, nothing is subscribed and
        // the channel names keep their previous values.
        coroutineScope.launch {
            val chatEnvelope = chatRepository.getChatEnvelope(ChatDataSource.CACHE)
            chatEnvelope?.let {
                presenceChannelName = it.pusherPresence
                privateChannelName = it.pusherPrivate

                subscribePresenceChannel(presenceChannelName)
                subscribePrivateChannel(privateChannelName)
            }
        }
    }

    /**
     * Clears all three failure sources that reauthenticateIfNeeded checks.
     */
    private fun resetAuthState() {
        pusherAuthorizer.clearAuthFailures()
        presenceListener.authFailed = false
        privateListener.authFailed = false
    }
}
