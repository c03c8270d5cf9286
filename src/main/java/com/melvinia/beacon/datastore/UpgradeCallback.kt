/*
 * Declares the hook that receives the store when an SDK upgrade is detected.
 */
package com.melvinia.beacon.datastore

import com.melvinia.beacon.BeaconDataStore

/**
 * Runs once when the store finds that the SDK was upgraded.
 */
internal interface UpgradeCallback {
    fun onUpgrade(datastore: BeaconDataStore)
}
