/*
 * Turns the suspending realtime-auth call into a blocking call that returns a result instead of
 * throwing. Null channel or socket ids are sent as empty strings. runBlocking holds the caller's
 * thread until the request ends, and any Exception becomes a Failure.
 */
package com.melvinia.beacon.shared.domain.usecase.chat.realtime

import com.melvinia.beacon.internal.data.remote.BeaconApiClient
import kotlinx.coroutines.runBlocking

/**
 * Asks the chat API for a realtime channel's token, blocking: the Pusher client asks on its own
 * thread and waits for the answer.
 */
internal class RealtimeAuthBlockingUseCase(private val apiClient: BeaconApiClient) {

    sealed class AuthResult {
        class Success(val authToken: String) : AuthResult()
        class Failure(val error: Exception) : AuthResult()
    }

    fun requestAuthToken(channelName: String?, socketId: String?): AuthResult = runBlocking {
        try {
            AuthResult.Success(apiClient.realtimeAuth(channelName.orEmpty(), socketId.orEmpty()))
        } catch (exception: Exception) {
            AuthResult.Failure(exception)
        }
    }
}
