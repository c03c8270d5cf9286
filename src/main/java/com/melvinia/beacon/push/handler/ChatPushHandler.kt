/*
 * Turns a chat push data map into a typed message through NotificationFactory and dispatches on
 * its type, returning whether the payload was handled. Inactivity and chat-ended use cases run
 * synchronously on the calling thread. Agent replies run in a coroutine scope built from
 * ioContext, a SupervisorJob by default and a logging exception handler. Because of that split,
 * synchronous failures become a false result, while failures in a launched reply are only logged.
 * With a SupervisorJob, one failed reply does not cancel other replies in flight.
 */
package com.melvinia.beacon.push.handler

import com.melvinia.beacon.internal.core.domain.chat.push.ChatAgentReplyPushUseCase
import com.melvinia.beacon.internal.core.domain.chat.push.ChatEndedPushUseCase
import com.melvinia.beacon.internal.core.domain.chat.push.InactivityPushUseCase
import com.melvinia.beacon.internal.presentation.push.NotificationFactory
import com.melvinia.beacon.internal.presentation.push.PushMessage.ChatEndedMessage
import com.melvinia.beacon.internal.presentation.push.PushMessage.ChatReplyMessage
import com.melvinia.beacon.internal.presentation.push.PushMessage.InactivityMessage
import com.melvinia.beacon.internal.presentation.push.PushMessage.UnsupportedMessage
import com.melvinia.beacon.internal.domain.model.BeaconNotification
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Handles chat push payloads: agent replies are processed in the background,
 * inactivity and chat-ended messages are passed to their use cases and
 * unsupported messages are ignored.
 */
internal class ChatPushHandler(
        private val notificationFactory: NotificationFactory,
        private val chatAgentReplyPushUseCase: ChatAgentReplyPushUseCase,
        private val inactivityPushUseCase: InactivityPushUseCase,
        private val chatEndedPushUseCase: ChatEndedPushUseCase,
        ioContext: CoroutineContext = Dispatchers.IO,
        job: Job = SupervisorJob()
) : PushMessageHandler {

    /**
     * Registered under the CoroutineExceptionHandler key so uncaught failures in launched
     * coroutines come here.
     */
    private val exceptionHandler = ChatPushExceptionHandler(
            CoroutineExceptionHandler
    )

    /**
     * Combines the dispatcher, the parent job and the exception handler into one scope that every
     * launched agent reply shares.
     */
    private val scope = CoroutineScope(ioContext + job + exceptionHandler)

    override fun handle(data: Map<String, String>): Boolean {
        // The catch covers failures from notificationFactory.create and from the two synchronous
        // use cases, and turns them into false.
        return try {
            // The when is used as the return value, so the compiler requires it to cover every
            // PushMessage case.
            when (val pushMessage = notificationFactory.create(data)) {
                is ChatReplyMessage -> handleChatReply(pushMessage)
                is InactivityMessage -> handleInactivity(pushMessage)
                is ChatEndedMessage -> handleChatEnded(pushMessage)
                is UnsupportedMessage -> handleUnsupported(data)
            }
        } catch (exception: Exception) {
            Timber.i("Cannot process push payload. ${exception.message}")
            false
        }
    }

    private fun handleChatEnded(message: ChatEndedMessage): Boolean {
        // Runs on the caller's thread, so its exceptions reach the catch in handle.
        chatEndedPushUseCase.execute(message)
        return true
    }

    private fun handleInactivity(message: InactivityMessage): Boolean {
        inactivityPushUseCase.execute(message)
        return true
    }

    /**
     * Returns true once the coroutine is launched, before the use case has finished.
     */
    private fun handleChatReply(message: ChatReplyMessage): Boolean {
        scope.launch {
            // Exceptions thrown here skip the catch in handle and go to ChatPushExceptionHandler.
            chatAgentReplyPushUseCase.execute(message)
        }
        return true
    }

    private fun handleUnsupported(data: Map<String, String>): Boolean {
        // Logs the entire payload map.
        Timber.i("Cannot process push payload as it is unsupported at this time: $data")
        // The false result tells the caller that this payload type was not handled.
        return false
    }

    /**
     * Relies only on BeaconNotification.isChat and does not call the factory.
     */
    fun isChatPush(data: Map<String, String>) = BeaconNotification.isChat(data)

    internal class ChatPushExceptionHandler(key: CoroutineContext.Key<*>) :
            AbstractCoroutineContextElement(key),
            CoroutineExceptionHandler {
        override fun handleException(
                context: CoroutineContext,
                exception: Throwable
        ) {
            Timber.e(exception, " ChatPushHelper CoroutineExceptionHandler Caught ${exception.message}")
        }
    }
}
