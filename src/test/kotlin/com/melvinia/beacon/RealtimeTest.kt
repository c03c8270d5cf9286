/*
 * Tests PusherService against a local realtime stub that speaks the Pusher protocol, with an API
 * stub that signs channel auth. Start-up order is fixed: API stub, realtime stub up and listening,
 * SDK configured with both, then the chat envelope fetched synchronously to learn the private and
 * presence channel names. connectAndSubscribe waits on both the server-side subscriber counts and
 * the client's own presence flag. tearDown shuts things down in reverse order: the service, then
 * the realtime stub, then the API stub.
 */
package com.melvinia.beacon

import com.melvinia.beacon.core.domain.repository.ChatDataSource
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository
import com.melvinia.beacon.stubs.ApiServerStub
import com.melvinia.beacon.stubs.RealtimeServerStub
import com.pusher.client.Authorizer
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start()
    /**
     * startAndWait returns once the stub is listening, so its port is valid when passed to
     * TestStart.
     */
    private val realtime = RealtimeServerStub(TestStart.APP_KEY, TestStart.SECRET).startAndWait()
    private val context = TestStart.start(api, realtime.port)
    private val service = Beacon.koin().get<PusherService>()
    private val chatRepository = Beacon.koin().get<ChatRepository>()
    /**
     * runBlocking makes the envelope available before any test runs, and the !! fails construction
     * if the repository returns none.
     */
    private val envelope = runBlocking { chatRepository.getChatEnvelope(ChatDataSource.DEFAULT)!! }

    @After
    fun tearDown() {
        service.disconnect()
        realtime.stop()
        api.stop()
    }

    private fun connectAndSubscribe() {
        service.connect()
        // A subscriber count on the server alone is not enough, so the second wait also confirms
        // the client saw its presence subscription succeed.
        waitUntil { realtime.subscribers(envelope.pusherPresence) == 1 && realtime.subscribers(envelope.pusherPrivate) == 1 }
        waitUntil { service.isPresenceSubscribed() }
    }

    @Test
    fun connectSubscribesTheEnvelopesChannelsAndTheirEventsReachTheChat() {
        connectAndSubscribe()
        // message-added is triggered before chat-ended on the same private channel.
        realtime.trigger(envelope.pusherPrivate, "message-added", """{"id":"m1","text":"Hi, I'm Ada"}""")
        realtime.trigger(envelope.pusherPrivate, "chat-ended", "{}")

        // chat-ended was triggered second, so once ended is set the earlier message should already
        // be in the list.
        waitUntil { chatRepository.ended }
        assertEquals(listOf("Hi, I'm Ada"), chatRepository.messages.map { it.text })
    }

    @Test
    fun typingReachesTheOtherMembersOfThePresenceChannel() {
        connectAndSubscribe()
        val received = CopyOnWriteArrayList<PusherEvent>()
        // A second Pusher client joins the presence channel and records every client-typing event
        // it receives.
        val agent = agentClient(received)
        // Waiting for two presence subscribers ensures the agent has joined before the typing
        // event is sent.
        waitUntil { realtime.subscribers(envelope.pusherPresence) == 2 }

        service.sendTypingStatus(UserApi("u1", "Ann"), true)
        waitUntil { received.isNotEmpty() }
        assertEquals("client-typing", received.single().eventName)
        // The event data carries the typing user's name as a JSON field.
        assertTrue(received.single().data.contains("\"name\":\"Ann\""))
        agent.disconnect()
    }

    @Test
    fun aRefusedTokenIsAskedAgainAndDisconnectForgetsTheChannels() {
        // While auth is refused, connect should keep asking, so the test waits for at least two
        // auth requests.
        api.refuseRealtimeAuth = true
        service.connect()
        waitUntil { api.requests.count { it == "POST /chat/realtime/auth" } >= 2 }
        // The pause gives any late subscription time to happen, so the false below is not just an
        // early read.
        Thread.sleep(200)
        assertFalse(service.isPresenceSubscribed())

        api.refuseRealtimeAuth = false
        // Once auth is allowed, reauthenticateIfNeeded gets both the presence and the private
        // channel subscribed.
        service.reauthenticateIfNeeded()
        waitUntil { service.isPresenceSubscribed() && realtime.subscribers(envelope.pusherPrivate) == 1 }

        service.disconnect()
        // disconnect clears the presence flag by the time it returns.
        assertFalse(service.isPresenceSubscribed())
    }

    /** A second member of the chat's presence channel, as the agent's app would be. */
    private fun agentClient(received: MutableList<PusherEvent>): Pusher {
        // Presence auth signs socketId:channel:channelData with the secret and answers
        // key:signature, with channel_data encoded once more as a JSON string by Moshi.
        val authorizer = Authorizer { channel, socketId ->
            val channelData = """{"user_id":"agent-1"}"""
            val auth = ApiServerStub.sign(TestStart.SECRET, "$socketId:$channel:$channelData")
            """{"auth":"${TestStart.APP_KEY}:$auth","channel_data":${com.squareup.moshi.Moshi.Builder().build().adapter(String::class.java).toJson(channelData)}}"""
        }
        // The client uses plain ws to the loopback address on the stub's port.
        val options = PusherOptions().setHost("127.0.0.1").setWsPort(realtime.port).setUseTLS(false).setAuthorizer(authorizer)
        return Pusher(TestStart.APP_KEY, options).apply {
            connect()
            // The third argument binds client-typing to this listener; all the other callbacks are
            // left empty.
            subscribePresence(envelope.pusherPresence, object : PresenceChannelEventListener {
                override fun onEvent(event: PusherEvent) { received.add(event) }
                override fun onSubscriptionSucceeded(channelName: String) {}
                override fun onAuthenticationFailure(message: String, e: Exception) {}
                override fun onUsersInformationReceived(channelName: String, users: MutableSet<User>) {}
                override fun userSubscribed(channelName: String, user: User) {}
                override fun userUnsubscribed(channelName: String, user: User) {}
            }, "client-typing")
        }
    }
}
