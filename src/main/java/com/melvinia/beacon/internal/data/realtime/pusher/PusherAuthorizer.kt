/*
 * Pusher Authorizer that asks a blocking use case for a channel auth token and returns it on
 * success. On failure it records the channel name and throws AuthorizationFailureException with
 * the use case's error. PusherService checks hasAuthFailures to decide whether to reauthenticate
 * and clears the list on disconnect.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.shared.domain.usecase.chat.realtime.RealtimeAuthBlockingUseCase
import com.pusher.client.AuthorizationFailureException
import com.pusher.client.Authorizer
import timber.log.Timber

internal class PusherAuthorizer(
    private val realtimeAuthBlockingUseCase: RealtimeAuthBlockingUseCase
) : Authorizer {

    private val failedAuthTokens = mutableListOf<String>()

    private fun recordAuthFailure(channelName: String?) {
        // A null or empty channel name is not recorded, so that failure alone never makes
        // hasAuthFailures true.
        if (channelName.isNullOrEmpty()) {
            return
        }
        Timber.i("failed to get authToken for $channelName")
        failedAuthTokens.add(channelName)
    }

    override fun authorize(channelName: String?, socketId: String?): String {
        val authResult = realtimeAuthBlockingUseCase.requestAuthToken(channelName, socketId)
        return when (authResult) {
            is RealtimeAuthBlockingUseCase.AuthResult.Success -> authResult.authToken
            is RealtimeAuthBlockingUseCase.AuthResult.Failure -> {
                recordAuthFailure(channelName)
                throw AuthorizationFailureException(authResult.error)
            }
        }
    }

    fun hasAuthFailures(): Boolean =
        failedAuthTokens.isNotEmpty()

    fun clearAuthFailures() {
        failedAuthTokens.clear()
    }
}
