/*
 * Tests inline replies from notifications. A push posts a MessagingStyle notification whose id is
 * the hashCode of its conversation or chat id. The reply helper fills the RemoteInput and sends
 * the action's PendingIntent the way the system does. The tests then check that the stub API got
 * the reply and that the notification gained it as a new message. The stub is seeded with two
 * conversations, and their order decides which list index each reply should land in.
 */
package com.melvinia.beacon

import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.notification.reply.NotificationReplyReceiver
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository
import com.melvinia.beacon.stubs.ApiServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReplyTest {
    /**
     * Replies to cv-41 land in conversations[0] and replies to cv-42 in conversations[1].
     */
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start().apply {
        conversations += ApiServerStub.Conversation("cv-41", "Broken zipper")
        conversations += ApiServerStub.Conversation("cv-42", "Late parcel")
    }
    private val context = TestStart.start(api)
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @After
    fun tearDown() = api.stop()

    private fun notification(id: String) =
        shadowOf(manager).activeNotifications.single { it.id == id.hashCode() }.notification

    private fun style(notification: Notification) =
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!

    private fun texts(notification: Notification) = style(notification).messages.map { it.text.toString() }

    /**
     * The reply action is the only one with remote inputs; first() throws if there is none.
     */
    private fun replyAction(notification: Notification) = notification.actions.first { it.remoteInputs != null }

    /** Types the text into the notification's reply action and sends its PendingIntent, as Android does. */
    private fun reply(notification: Notification, text: String) {
        val action = replyAction(notification)
        val fillIn = Intent()
        // The result key must match the one the reply receiver reads; addResultsToIntent stores
        // the results on the fill-in intent.
        RemoteInput.addResultsToIntent(action.remoteInputs, fillIn, Bundle().apply {
            putCharSequence("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY", text)
        })
        // Sending with a fill-in intent merges the results into the saved intent, the same path a
        // real reply takes.
        action.actionIntent.send(context, 0, fillIn)
    }

    /**
     * listOfNotNull drops the title pair when title is null, so a follow-up push has no
     * beacon_title key at all.
     */
    private fun conversationPush(id: String, title: String?, body: String) = Beacon.handlePush(
        listOfNotNull("beacon_type" to "conversation", "beacon_conversation_id" to id, "beacon_agent_name" to "Grace",
            "beacon_body" to body, title?.let { "beacon_title" to it }).toMap()
    )

    @Test
    fun eachConversationReplyReachesItsConversationAndItsNotification() {
        conversationPush("cv-41", "Broken zipper", "We shipped it")
        conversationPush("cv-42", "Late parcel", "It is on its way")
        // The test waits for the first reply to appear, growing the notification from one message
        // to two, before sending the second, so the two replies don't overlap.
        reply(notification("cv-41"), "Thank you")
        waitUntil { texts(notification("cv-41")).size == 2 }
        reply(notification("cv-42"), "Where is it now?")
        waitUntil { texts(notification("cv-42")).size == 2 }

        // Each reply reached only its own conversation's threads.
        assertEquals(listOf("Thank you"), api.conversations[0].threads.map { it.body })
        assertEquals(listOf("Where is it now?"), api.conversations[1].threads.map { it.body })
        assertEquals(listOf("We shipped it", "Thank you"), texts(notification("cv-41")))
        assertEquals(listOf("It is on its way", "Where is it now?"), texts(notification("cv-42")))
    }

    @Test
    fun aFollowUpWithoutATitleKeepsTheConversationTitle() {
        conversationPush("cv-41", "Broken zipper", "We shipped it")
        conversationPush("cv-41", null, "It arrives tomorrow")

        // A follow-up push without a title keeps the title set by the first push.
        assertEquals("Broken zipper", style(notification("cv-41")).conversationTitle.toString())
        assertEquals(listOf("We shipped it", "It arrives tomorrow"), texts(notification("cv-41")))
    }

    @Test
    fun aChatReplyIsSentToTheChatAndShownInItsNotification() {
        Beacon.handlePush(
            mapOf("beacon_type" to "chat", "beacon_chat_event" to "agent_reply", "beacon_chat_id" to "chat-1",
                "beacon_agent_name" to "Ada", "beacon_body" to "How can I help?")
        )
        // The chat notification can be posted off the calling thread, so the test polls for it.
        waitUntil { shadowOf(manager).activeNotifications.isNotEmpty() }
        reply(notification("chat-1"), "My parcel is late")

        waitUntil { texts(notification("chat-1")).size == 2 }
        assertEquals(listOf("My parcel is late"), api.chatMessages)
        // The repository looks up the sent message's status by its text.
        assertEquals(ChatEventStatus.SENT, Beacon.koin().get<ChatRepository>().getStatus("My parcel is late"))
    }

    @Test
    fun anIntentWithAnotherActionChangesNothing() {
        conversationPush("cv-41", null, "We shipped it")
        // The intent is a copy of the real reply intent with only the action changed, so only the
        // action differs from a genuine reply.
        val intent = Intent(shadowOf(replyAction(notification("cv-41")).actionIntent).savedIntent)
        NotificationReplyReceiver().onReceive(context, intent.setAction("com.example.OTHER"))
        // The pause gives any background handling time to make a request before the test asserts
        // that none was made.
        Thread.sleep(300)
        waitUntil { true }

        // The stub recorded no request at all, so the receiver did nothing with the foreign
        // action.
        assertEquals(emptyList<String>(), api.requests)
        assertEquals(listOf("We shipped it"), texts(notification("cv-41")))
    }
}
