/*
 * Read SharedPreferences strings, turning a missing value into empty or a given default.
 */
package com.melvinia.beacon.extensions

import android.content.SharedPreferences

fun SharedPreferences.getStringOrEmpty(key: String): String = getString(key, null) ?: ""
fun SharedPreferences.getStringOrDefault(key: String, defaultValue: String): String = getString(key, null) ?: defaultValue
