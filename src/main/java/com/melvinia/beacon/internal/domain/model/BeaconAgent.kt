/*
 * An agent from the agents endpoint: photo may be null, and id and name default to empty.
 */
package com.melvinia.beacon.internal.domain.model

internal data class BeaconAgent(
    val id: String = "",
    val name: String = "",
    val photo: String? = null
)
