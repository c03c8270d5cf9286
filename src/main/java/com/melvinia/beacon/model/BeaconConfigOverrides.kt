/*
 * By default nothing is overridden: messaging follows the remote config, and previous messages
 * stay enabled.
 */
package com.melvinia.beacon.model

/**
 * What the host app overrides of the remote config; a null messagingEnabled keeps the remote value.
 */
data class BeaconConfigOverrides(
    val messagingEnabled: Boolean? = null,
    val enablePreviousMessages: Boolean = true
)

fun emptyBeaconConfigOverrides() = BeaconConfigOverrides()
