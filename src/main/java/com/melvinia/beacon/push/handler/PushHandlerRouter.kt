package com.melvinia.beacon.push.handler

/**
 * Decides which internal push handler (if any) should receive the message.
 */
internal class PushHandlerRouter(
        private val conversationHandler: ConversationPushHandler,
        private val chatHandler: ChatPushHandler
) : PushMessageHandler {

    override fun handle(data: Map<String, String>): Boolean {
        // Conversation is checked first, so a payload matching both goes only to the conversation
        // handler. Neither match gives false.
        return when {
            conversationHandler.isConversationPush(data) -> conversationHandler.handle(data)
            chatHandler.isChatPush(data) -> chatHandler.handle(data)
            else -> false
        }
    }
}
