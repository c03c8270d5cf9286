/*
 * On an SDK upgrade, replaces the stored Beacon config with invalidBeacon and discards the config
 * that was saved before the upgrade.
 */
package com.melvinia.beacon.datastore

import com.melvinia.beacon.BeaconDataStore
import com.melvinia.beacon.internal.core.model.invalidBeacon
import timber.log.Timber

internal class DropConfigUpgradeCallback : UpgradeCallback {
    override fun onUpgrade(datastore: BeaconDataStore) {
        Timber.d("Dropping current Beacon config")
        datastore.setConfig(invalidBeacon)
    }
}
