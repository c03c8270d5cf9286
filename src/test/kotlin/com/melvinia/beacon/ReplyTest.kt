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
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start().apply {
        conversations += ApiServerStub.Conversation("c1", "My order")
    }
    private val context = TestStart.start(api)
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @After
    fun tearDown() = api.stop()

    private fun notification() = shadowOf(manager).activeNotifications.single().notification

    private fun texts(notification: Notification) =
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!.messages.map { it.text.toString() }

    /** The intent the reply action sends, with what the user typed, as Android hands it to the receiver. */
    private fun typedReply(text: String): Intent {
        val action = notification().actions.first { it.remoteInputs != null }
        val intent = shadowOf(action.actionIntent).savedIntent
        RemoteInput.addResultsToIntent(action.remoteInputs, intent, Bundle().apply {
            putCharSequence("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY", text)
        })
        return intent
    }

    @Test
    fun aConversationReplyReachesTheConversationAndTheNotification() {
        Beacon.handlePush(
            mapOf("beacon_type" to "conversation", "beacon_conversation_id" to "c1", "beacon_agent_name" to "Grace",
                "beacon_body" to "We shipped it")
        )
        NotificationReplyReceiver().onReceive(context, typedReply("Thank you"))

        waitUntil { texts(notification()).size == 2 }
        assertEquals(listOf("Thank you"), api.conversations[0].threads.map { it.body })
        assertEquals(listOf("We shipped it", "Thank you"), texts(notification()))
    }

    @Test
    fun aChatReplyIsSentToTheChatAndShownInItsNotification() {
        Beacon.handlePush(
            mapOf("beacon_type" to "chat", "beacon_chat_event" to "agent_reply", "beacon_chat_id" to "chat-1",
                "beacon_agent_name" to "Ada", "beacon_body" to "How can I help?")
        )
        waitUntil { shadowOf(manager).activeNotifications.isNotEmpty() }
        NotificationReplyReceiver().onReceive(context, typedReply("My parcel is late"))

        waitUntil { texts(notification()).size == 2 }
        assertEquals(listOf("My parcel is late"), api.chatMessages)
        assertEquals(ChatEventStatus.SENT, Beacon.koin().get<ChatRepository>().getStatus("My parcel is late"))
    }

    @Test
    fun anIntentWithAnotherActionChangesNothing() {
        Beacon.handlePush(
            mapOf("beacon_type" to "conversation", "beacon_conversation_id" to "c1", "beacon_agent_name" to "Grace",
                "beacon_body" to "We shipped it")
        )
        NotificationReplyReceiver().onReceive(context, typedReply("Thank you").setAction("com.example.OTHER"))
        Thread.sleep(300)
        waitUntil { true }

        assertEquals(emptyList<String>(), api.requests)
        assertEquals(listOf("We shipped it"), texts(notification()))
    }
}
