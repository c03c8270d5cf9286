package com.melvinia.beacon.internal.core.util

import p.e.a.g_2

/**
 * Source of the current time, read through now.
 */
internal interface DeviceTime {
    val now: g_2
}
