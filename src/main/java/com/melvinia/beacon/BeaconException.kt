package com.melvinia.beacon

/**
 * An error of the library's own, which its screens rethrow rather than show as a state.
 */
open class BeaconException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
