/*
 * Routes a reply broadcast by its action. The conversation handler is asked first, then the chat
 * handler, and an action that neither claims is ignored. Both handlers are created anew for every
 * broadcast.
 */
package com.melvinia.beacon.notification.reply

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the replies typed into the library's notifications and hands each to its handler.
 */
internal class NotificationReplyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val conversationReplyHandler = ConversationReplyHandler()
        val chatReplyHandler = ChatNotificationReplyHandler()
        when {
            conversationReplyHandler.isReplyActionIntent(intent.action) -> conversationReplyHandler.onReceive(context, intent)
            chatReplyHandler.isChatReplyAction(intent.action) -> chatReplyHandler.onReceive(context, intent)
        }
    }
}
