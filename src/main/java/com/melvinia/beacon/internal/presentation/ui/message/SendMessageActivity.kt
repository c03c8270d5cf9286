/*
 * Adds nothing of its own to BeaconActivity beyond a distinct class.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import com.melvinia.beacon.internal.presentation.common.BeaconActivity

internal class SendMessageActivity : BeaconActivity()
