package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealTimeEventUserWrapper
import com.melvinia.beacon.internal.data.realtime.RealTimeEventWithUserApiWrapper
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.common.ClickThrottler
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository
import com.melvinia.beacon.shared.domain.model.ChatDataSource
import com.melvinia.beacon.shared.json.JsonParser
import g.c.a.c_2
import kotlin.e0.g_2
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.e_2
import kotlinx.coroutines.s1
import kotlinx.coroutines.w1
import s.a.a

internal class PusherService constructor(
    private val chatRepository: ChatRepository,
    private val presenceListener: PresenceChannelListener,
    private val privateListener: PrivateChannelListener,
    private val pusherAuthorizer: PusherAuthorizer,
    private val pusher: c_2,
    parser: JsonParser,
    ioContext: g_2 = Dispatchers.IO,
    job: s1 = w1.b(),
    private val triggerThrottler: ClickThrottler = ClickThrottler(100L)
) {

    /**
     * Logs exceptions left uncaught by coroutines in coroutineScope instead of letting them reach
     * the thread's default handler.
     */
    private class PusherExceptionHandler(key: g_2.c_2<*>) : kotlin.e0.a(key),
        CoroutineExceptionHandler {
        override fun handleException(context: g_2, exception: Throwable) {
            a.e(exception, "PusherService CoroutineExceptionHandler Caught $exception")
        }
    }

    private val wrapperAdapter =
        parser.adapter(RealTimeEventWithUserApiWrapper::class.java)

    /**
     * The given job is the parent of every coroutine launched here, so cancelling it stops pending
     * subscriptions.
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
     * An empty name means no channel is known; disconnect resets both names to empty.
     */
    private var privateChannelName: String = ""

    /**
     * Only these event names are bound to privateListener when subscribing.
     */
    private val privateEventNames = arrayOf(
        EventType.MESSAGE_ADDED.toString(),
        EventType.MESSAGE_UPDATED.toString(),
        EventType.EVENT_ADDED.toString(),
        EventType.CHAT_ENDED.toString(),
        EventType.CUSTOMER_INACTIVE.toString()
    )

    /**
     * Only these event names are bound to presenceListener when subscribing.
     */
    private val presenceEventNames = arrayOf(
        EventType.AGENT_JOINED.toString(),
        EventType.USER_TYPING.toString(),
        EventType.USER_STOPPED_TYPING.toString()
    )

    private fun subscribePresenceChannel(channelName: String) {
        val presenceChannel = pusher.d(channelName)
        // A non-null result means this name was already handled, so it is only logged and not
        // subscribed a second time.
        if (presenceChannel == null) {
            pusher.f(channelName, presenceListener, *presenceEventNames)
        } else {
            a.a("presenceChannel $channelName isSubscribed? ${presenceChannel.b()}")
        }
    }

    private fun subscribePrivateChannel(channelName: String) {
        val privateChannel = pusher.e(channelName)
        if (privateChannel == null) {
            pusher.g(channelName, privateListener, *privateEventNames)
        } else {
            a.a("privateChannel $channelName isSubscribed? ${privateChannel.b()}")
        }
    }

    fun connect() {
        pusher.a(connectionStateListener, g.c.a.f.c_2.ALL)
    }

    fun sendTypingStatus(customer: UserApi, typing: Boolean) {
        triggerThrottler.throttle {
            val subscribedPresenceChannel = pusher.d(presenceChannelName)
            val eventType = if (typing) EventType.USER_TYPING else EventType.USER_STOPPED_TYPING
            val json = wrapperAdapter.toJson(
                RealTimeEventWithUserApiWrapper(
                    RealTimeEventUserWrapper(
                        customer
                    )
                )
            )
            subscribedPresenceChannel.e(
                eventType.eventName,
                json
            )
        }
    }

    fun disconnect() {
        // Names and failure flags are cleared too, so reauthenticateIfNeeded does nothing until
        // new failures are recorded.
        pusher.b()
        presenceChannelName = ""
        privateChannelName = ""
        resetAuthState()
    }

    fun isPresenceSubscribed(): Boolean {
        // True only with a known name, a non-null channel for it and a CONNECTED state.
        return if (presenceChannelName.isNotEmpty() && pusher.d(presenceChannelName) != null) {
            presenceChannelName.let { pusher.d(it).b() && isPusherConnected() }
        } else {
            false
        }
    }

    fun reauthenticateIfNeeded() {
        // Any of the three failure sources triggers a retry. When already connected, tokens are
        // requested directly; otherwise connect() leads there through the CONNECTED callback.
        if (pusherAuthorizer.hasAuthFailures() ||
            presenceListener.authFailed ||
            privateListener.authFailed
        ) {
            a.a("Re-Auth Pusher due to auth error")

            if (isPusherConnected()) {
                requestAuthTokensAndSubscribe()
            } else {
                connect()
            }
        }
    }

    /**
     * Declared after connect(), which is safe because connect() can only run once construction has
     * initialized this property.
     */
    private val connectionStateListener = object : g.c.a.f.b {

        override fun a(connectionStateChange: g.c.a.f.d_2) {
            a.a("State changed to ${connectionStateChange.a()} from ${connectionStateChange.b()}")

            when (connectionStateChange.a()) {
                g.c.a.f.c_2.CONNECTED -> onPusherConnected()
                g.c.a.f.c_2.DISCONNECTED -> a.a("Pusher Disconnected")
                else -> a.a("Pusher IN_FLIGHT")
            }
        }

        override fun b(reason: String?, message: String?, e: Exception?) {
            a.k(e, "There was a problem connecting! $message : $reason")
        }
    }

    private fun isPusherConnected(): Boolean {
        val connection = pusher.c()
        return connection.getState() === g.c.a.f.c_2.CONNECTED
    }

    private fun onPusherConnected() {
        a.f("Pusher Connected. Next: authenticate and subscribe to private and presence channels")

        requestAuthTokensAndSubscribe()
    }

    private fun requestAuthTokensAndSubscribe() {
        // Runs in coroutineScope. With no cached chat envelope nothing is subscribed, and the
        // previous channel names stay in place.
        e_2.b(coroutineScope) {
            val chatEnvelope = chatRepository.getChatEnvelope(ChatDataSource.CACHE)
            chatEnvelope?.let {
                // Names are stored before subscribing so sendTypingStatus and isPresenceSubscribed
                // use the new channels.
                presenceChannelName = it.pusherPresence
                privateChannelName = it.pusherPrivate

                subscribePresenceChannel(presenceChannelName)
                subscribePrivateChannel(privateChannelName)
            }
        }
    }

    private fun resetAuthState() {
        pusherAuthorizer.clearAuthFailures()
        presenceListener.authFailed = false
        privateListener.authFailed = false
    }
}
