/*
 * Interface that exposes the current zoned date-time through one read-only property.
 */
package com.melvinia.beacon.internal.core.util

import java.time.ZonedDateTime

internal interface DeviceTime {
    val now: ZonedDateTime
}
