/*
 * Handles the direct-reply action from a chat notification: after tracking every received intent,
 * it reads the notification id and the typed reply, marks the reply as TO_UPLOAD on the IO context
 * and then asks the displayer to send it on the UI context. Both collaborators are taken from Koin
 * on first use. The work runs in a GlobalScope coroutine, so it is not cancelled with this object.
 * Failures inside that coroutine are only logged.
 */
package com.melvinia.beacon.notification.reply

import android.content.Context
import android.content.Intent
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository
import com.melvinia.beacon.internal.presentation.common.BeaconAnalytics
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.push.notification.ChatNotificationDisplayer
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.ACTION_CHAT_REPLY
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.EXTRA_NOTIFICATION_ID
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.extensions.util.getDirectReplyMessage
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class ChatNotificationReplyHandler(
        private val uiContext: CoroutineContext = Dispatchers.Main,
        private val ioContext: CoroutineContext = Dispatchers.IO
) : KoinAware {

    /**
     * Resolved from Koin on first access without synchronization; that first access happens inside
     * the coroutine, on ioContext.
     */
    private val chatRepository: ChatRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<ChatRepository>()
    }

    /**
     * Resolved lazily on first access, which happens on uiContext after the status update.
     */
    private val displayer: ChatNotificationDisplayer by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<ChatNotificationDisplayer>()
    }

    /**
     * Keyed with the CoroutineExceptionHandler companion key so the coroutine context treats this
     * element as the scope's exception handler.
     */
    private val exceptionHandler = ReplyExceptionHandler(
            CoroutineExceptionHandler
    )

    /**
     * Adds no Job, so launched replies are not tied to this handler and cannot be cancelled
     * through it.
     */
    private val scope = GlobalScope + exceptionHandler

    private fun matchesChatReplyAction(action: String?) =
            ACTION_CHAT_REPLY == action

    private fun handleChatReply(intent: Intent) {
        // A missing extra yields 0 as the notification id.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        // The direct-reply result is converted to a String before the coroutine starts, so the
        // intent is not read again later.
        val replyText = intent.getDirectReplyMessage("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY").toString()

        // The status update finishes before sendReply runs. If updateStatus throws, sendReply is
        // skipped and the exception reaches ReplyExceptionHandler.
        scope.launch(uiContext) {
            withContext(ioContext) {
                // Mark the reply as TO_UPLOAD before handing it to the displayer.
                chatRepository.updateStatus(replyText, ChatEventStatus.TO_UPLOAD)
            }
            displayer.sendReply(notificationId, replyText)
        }
    }

    /**
     * ==============
     * PUBLIC API
     * ==============
     */
    fun onReceive(context: Context, intent: Intent) {
        // Runs for every intent, including ones that are not chat replies.
        BeaconAnalytics.trackNotificationReceived(context)

        if (matchesChatReplyAction(intent.action)) {
            handleChatReply(intent)
        }
    }

    /**
     * Exposes the same action comparison to callers outside this class.
     */
    fun isChatReplyAction(action: String?) = matchesChatReplyAction(action)

    internal class ReplyExceptionHandler(key: CoroutineContext.Key<*>) :
            AbstractCoroutineContextElement(key),
            CoroutineExceptionHandler {
        override fun handleException(
                context: CoroutineContext,
                exception: Throwable
        ) {
            // Only logs the exception and does not rethrow it, so a failed reply ends silently
            // apart from the log.
            Timber.e(exception, "ChatNotificationReplyHandler CoroutineExceptionHandler caught: $exception")
        }
    }
}
