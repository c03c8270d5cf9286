/*
 * Decides whether leaving a Beacon screen needs a confirmation step, and closes a screen by
 * calling its exit method.
 */
package com.melvinia.beacon.internal.presentation.common.navigation

import com.melvinia.beacon.BeaconDataStore
import com.melvinia.beacon.internal.presentation.common.BeaconActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity

internal class ExitGuard(private val datastore: BeaconDataStore) {

    fun shouldConfirmExit(currentActivity: BeaconActivity): Boolean {
        // For example, a SendMessageActivity with neither a pending message nor a pending draft
        // returns false, and any activity other than the two named types returns true.
        return when (currentActivity) {
            is SendMessageActivity -> datastore.hasPendingMessage() || datastore.hasPendingDraft()
            is HomeActivity -> false
            else -> true
        }
    }

    /**
     * Always returns true once exit has been called.
     */
    fun dismissActivity(currentActivity: BeaconActivity): Boolean {
        currentActivity.exit()
        return true
    }

}
