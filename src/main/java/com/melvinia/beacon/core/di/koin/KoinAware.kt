/*
 * Points Koin lookups at Beacon's own graph; they throw IllegalStateException until Beacon.init
 * runs.
 */
package com.melvinia.beacon.core.di.koin

import com.melvinia.beacon.Beacon
import org.koin.core.Koin
import org.koin.core.KoinComponent

/**
 * Gives the library's classes the library's own Koin, apart from any Koin the host app starts.
 */
internal interface KoinAware : KoinComponent {
    override fun getKoin(): Koin = Beacon.koin()
}
