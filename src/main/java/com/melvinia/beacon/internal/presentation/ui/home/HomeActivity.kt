/*
 * Adds nothing to BeaconActivity; the transcript test builds it to host a list.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import com.melvinia.beacon.internal.presentation.common.BeaconActivity

internal class HomeActivity : BeaconActivity()
