/*
 * Records a received notification only as an info-level Timber log line that names the receiving
 * app's package.
 */
package com.melvinia.beacon.internal.presentation.common

import android.content.Context
import timber.log.Timber

/**
 * Stand-in for the widget's analytics service, which can't be had here: it logs the event.
 */
internal object BeaconAnalytics {
    fun trackNotificationReceived(context: Context) {
        Timber.i("Notification received by ${context.packageName}")
    }
}
