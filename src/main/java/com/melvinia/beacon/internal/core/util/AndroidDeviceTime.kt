/*
 * Supplies the current time from the system clock in the default time zone.
 */
package com.melvinia.beacon.internal.core.util

import java.time.ZonedDateTime

internal class AndroidDeviceTime : DeviceTime {

    override val now: ZonedDateTime
        get() = ZonedDateTime.now()
}
