/*
 * Base activity for the library; exit does nothing but finish the activity.
 */
package com.melvinia.beacon.internal.presentation.common

import androidx.appcompat.app.AppCompatActivity

internal abstract class BeaconActivity : AppCompatActivity() {
    fun exit() {
        finish()
    }
}
