package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.shared.domain.usecase.chat.realtime.RealtimeAuthBlockingUseCase
import s.a.a

internal class PusherAuthorizer(
    private val realtimeAuthBlockingUseCase: RealtimeAuthBlockingUseCase
) : g.c.a.b {

    /**
     * Channel names whose token request failed, kept until clearAuthFailures; a name failing twice
     * is listed twice.
     */
    private val failedAuthTokens = mutableListOf<String>()

    private fun recordAuthFailure(channelName: String?) {
        // Null or empty names are never recorded, so they alone cannot make hasAuthFailures true.
        if (channelName.isNullOrEmpty()) {
            return
        }
        a.f("failed to get authToken for $channelName")
        failedAuthTokens.add(channelName)
    }

    override fun a(channelName: String?, socketId: String?): String {
        val authResult = realtimeAuthBlockingUseCase.requestAuthToken(channelName, socketId)
        return when (authResult) {
            is RealtimeAuthBlockingUseCase.AuthResult.Success -> authResult.authToken
            is RealtimeAuthBlockingUseCase.AuthResult.Failure -> {
                // Recorded before throwing, so the failure stays visible to hasAuthFailures
                // afterwards.
                recordAuthFailure(channelName)
                throw g.c.a.a(authResult.error)
            }
        }
    }

    fun hasAuthFailures(): Boolean =
        failedAuthTokens.isNotEmpty()

    fun clearAuthFailures() {
        failedAuthTokens.clear()
    }
}
