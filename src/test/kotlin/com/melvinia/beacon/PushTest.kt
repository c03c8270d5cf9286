/*
 * Tests Beacon.handlePush against Robolectric's shadow NotificationManager. A push is a map of
 * beacon_-prefixed fields. conversationPayload builds a conversation reply for a fixed
 * conversation, and messages unpacks a notification's MessagingStyle entries. The tests check that
 * replies pile up in one notification, that taps open independently, how chat events are handled,
 * that bad payloads are refused, and that the mark-as-read receiver clears the notification.
 */
package com.melvinia.beacon

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.melvinia.beacon.internal.presentation.push.receiver.MarkAsReadReceiver
import com.melvinia.beacon.stubs.ApiServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * The stub must be running before TestStart.start configures the SDK against it.
     */
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start()
    private val context = TestStart.start(api)
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @After
    fun tearDown() = api.stop()

    /**
     * Only the body varies, so repeated calls target the same conversation id and should share one
     * notification.
     */
    private fun conversationPayload(body: String) = mapOf(
        "beacon_type" to "conversation", "beacon_conversation_id" to "c1", "beacon_title" to "My order",
        "beacon_agent_name" to "Grace Hopper", "beacon_body" to body
    )

    /**
     * The extractor returns null for a notification without MessagingStyle, and the !! then fails
     * the test at this point.
     */
    private fun messages(notification: Notification) =
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!.messages

    @Test
    fun aConversationReplyPostsANotificationThatTheNextOneExtends() {
        assertTrue(Beacon.handlePush(conversationPayload("We shipped it")))
        // allNotifications records every posted notification, so single() proves the first push
        // posted exactly one.
        val first = shadowOf(manager).allNotifications.single()
        assertEquals("Grace Hopper", messages(first).single().person!!.name)
        assertEquals("We shipped it", messages(first).single().text.toString())
        // The order matters: the tests use actions[0] for the reply, which needs remote inputs,
        // and actions[1] for mark as read.
        assertEquals(listOf("Reply", "Mark as read"), first.actions.map { it.title.toString() })
        assertTrue(first.actions[0].remoteInputs.isNotEmpty())

        assertTrue(Beacon.handlePush(conversationPayload("It arrives today")))
        // activeNotifications still holds a single entry, so the second push updated the existing
        // notification and did not add one, and that notification now carries both messages.
        val second = shadowOf(manager).activeNotifications.single().notification
        assertEquals(listOf("We shipped it", "It arrives today"), messages(second).map { it.text.toString() })
    }

    @Test
    fun eachNotificationOpensTheAppOnItsOwnTapAfterAnotherWasTapped() {
        Beacon.handlePush(conversationPayload("We shipped it"))
        // plus with an existing key replaces the value, so this payload targets a second
        // conversation, c2.
        Beacon.handlePush(conversationPayload("It is in Paris").plus("beacon_conversation_id" to "c2"))
        val taps = shadowOf(manager).allNotifications.map { it.contentIntent }
        assertEquals(2, taps.size)
        // PendingIntent.send throws CanceledException on a cancelled intent, so sending both in
        // turn checks that tapping the first leaves the second usable.
        taps.forEach { it.send() }
    }

    @Test
    fun aChatAgentReplyPostsTheChatNotification() {
        assertTrue(
            Beacon.handlePush(
                mapOf("beacon_type" to "chat", "beacon_chat_event" to "agent_reply", "beacon_chat_id" to "chat-1",
                    "beacon_agent_name" to "Ada", "beacon_body" to "Hello there")
            )
        )
        // The chat notification can be posted off the calling thread, so the test polls before
        // reading it.
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        assertEquals("Hello there", messages(shadowOf(manager).allNotifications.single()).single().text.toString())
    }

    @Test
    fun unsupportedOrIncompletePayloadsAreRefusedAndPostNothing() {
        // Three refused payloads: one with no beacon_type, a chat event that is not handled, and a
        // conversation with no id.
        assertFalse(Beacon.handlePush(mapOf("from" to "someone else")))
        assertFalse(Beacon.handlePush(mapOf("beacon_type" to "chat", "beacon_chat_event" to "survey")))
        assertFalse(Beacon.handlePush(mapOf("beacon_type" to "conversation", "beacon_body" to "no id")))
        // None of the refused payloads posted anything.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun theEndOfAChatIsShownWithoutAReplyAction() {
        assertTrue(
            Beacon.handlePush(mapOf("beacon_type" to "chat", "beacon_chat_event" to "chat_ended", "beacon_chat_id" to "chat-1",
                "beacon_title" to "Chat", "beacon_body" to "The chat has ended"))
        )
        val notification = shadowOf(manager).allNotifications.single()
        // An ended chat gets only the mark-as-read action, with no reply.
        assertEquals(listOf("Mark as read"), notification.actions.map { it.title.toString() })
    }

    @Test
    fun theMarkAsReadActionRemovesTheNotification() {
        Beacon.handlePush(conversationPayload("We shipped it"))
        val markAsRead = shadowOf(manager).allNotifications.single().actions[1].actionIntent
        // The receiver is called directly with the intent saved in the action's PendingIntent, so
        // the removal happens synchronously before the assertion.
        MarkAsReadReceiver().onReceive(context, shadowOf(markAsRead).savedIntent)
        assertTrue(shadowOf(manager).activeNotifications.isEmpty())
    }
}
