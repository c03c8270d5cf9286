/*
 * Handles reply broadcasts from conversation notifications. onReceive records analytics for every
 * intent. For the reply action, it reads the notification id, the conversation id and the typed
 * text, then sends the reply through MessageRepository on the IO context. After that it tells
 * ConversationNotificationDisplayer on the UI context. Both dependencies come from Koin on first
 * use, and failures in the launched coroutine are logged by ErrorHandler.
 */
package com.melvinia.beacon.notification.reply

import android.content.Context
import android.content.Intent
import com.melvinia.beacon.internal.core.data.repository.MessageRepository
import com.melvinia.beacon.internal.presentation.common.BeaconAnalytics
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.extensions.util.getDirectReplyMessage
import com.melvinia.beacon.internal.presentation.push.notification.ConversationNotificationDisplayer
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.ACTION_REPLY
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.EXTRA_CONVERSATION_ID
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.EXTRA_NOTIFICATION_ID
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Handles replies typed into conversation notifications.
 *
 * Sends the reply text to the conversation, then updates the notification.
 */
internal class ConversationReplyHandler(
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : KoinAware {

    /**
     * NONE skips locking for the lazy value. The repository is first read inside the ioContext
     * block, and the displayer on uiContext.
     */
    private val messageRepository: MessageRepository by lazy(NONE) {
        getKoin().get<MessageRepository>()
    }

    private val conversationManager: ConversationNotificationDisplayer by lazy(NONE) {
        getKoin().get<ConversationNotificationDisplayer>()
    }

    /**
     * GlobalScope is not tied to any lifecycle, so the launched work goes on after onReceive
     * returns. ErrorHandler receives exceptions that escape the coroutine.
     */
    private val scope = GlobalScope + ErrorHandler()

    @SuppressWarnings("MemberVisibilityCanPrivate")
    fun onReceive(context: Context, intent: Intent) {
        // Tracked for every intent, before the action is checked.
        BeaconAnalytics.trackNotificationReceived(context)

        if (isReplyAction(intent.action)) {
            handleConversationReply(intent)
        }
    }

    private fun handleConversationReply(intent: Intent) {
        // Falls back to 0 when the intent carries no notification id.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        // Without a conversation id, the method returns and nothing is sent.
        val conversationId: String =
            intent.getStringExtra(EXTRA_CONVERSATION_ID) ?: return
        val message =
            intent.getDirectReplyMessage("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY").toString()
        // onReplySent runs only after sendReply has returned. If sendReply throws, onReplySent is
        // skipped and ErrorHandler logs the exception.
        scope.launch(uiContext) {
            withContext(ioContext) {
                messageRepository.sendReply(conversationId, message, emptyList())
            }
            conversationManager.onReplySent(notificationId, conversationId, message)
        }
    }

    private fun isReplyAction(action: String?) = ACTION_REPLY == action

    /**
     * Lets callers check an action string against ACTION_REPLY without calling onReceive.
     */
    fun isReplyActionIntent(action: String?): Boolean = isReplyAction(action)

    /**
     * Registered under the CoroutineExceptionHandler key so the scope uses it for uncaught
     * exceptions. It only logs them, with nothing rethrown and nothing shown to the user.
     */
    private class ErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(
                exception,
                "ConversationNotificationReplyHandler CoroutineExceptionHandler caught $exception"
            )
        }
    }
}
