package com.melvinia.beacon.internal.core.util

import p.e.a.g_2

internal class AndroidDeviceTime : DeviceTime {

    /**
     * Computed again on every access; the value is never stored.
     */
    override val now: g_2
        get() = g_2.l0()
}
