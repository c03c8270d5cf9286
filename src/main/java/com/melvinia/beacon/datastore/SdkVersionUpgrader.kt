/*
 * Runs the given upgrade action only when the new SDK version compares as greater than the old
 * one.
 */
package com.melvinia.beacon.datastore

import com.melvinia.beacon.internal.core.model.SdkVersion

object SdkVersionUpgrader {
    fun runIfUpgraded(
        oldVersion: SdkVersion,
        newVersion: SdkVersion,
        onUpgrade: () -> Unit
    ) {
        if (newVersion.compareTo(oldVersion) == 1) {
            onUpgrade()
        }
    }
}
