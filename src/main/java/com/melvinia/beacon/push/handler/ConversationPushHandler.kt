/*
 * Shows a conversation push by parsing the map with BeaconConversationReplyNotification.from and
 * passing it to the displayer. Any RuntimeException from parsing or showing is logged and turned
 * into false. Other exceptions propagate.
 */
package com.melvinia.beacon.push.handler

import com.melvinia.beacon.internal.presentation.push.notification.ConversationNotificationDisplayer
import com.melvinia.beacon.internal.domain.model.BeaconConversationReplyNotification
import com.melvinia.beacon.internal.domain.model.BeaconNotification
import timber.log.Timber

/**
 * Handles conversation push payloads by showing them through the displayer.
 */
internal class ConversationPushHandler(
        private val displayer: ConversationNotificationDisplayer
) : PushMessageHandler {

    override fun handle(data: Map<String, String>): Boolean {
        return try {
            val pushMessage = BeaconConversationReplyNotification.from(data)
            displayer.show(pushMessage)
            true
        } catch (exception: RuntimeException) {
            Timber.i("Cannot process push payload. ${exception.message}")
            false
        }
    }

    /**
     * Decides by the payload map alone and performs no parsing.
     */
    fun isConversationPush(data: Map<String, String>) = BeaconNotification.isConversation(data)
}
