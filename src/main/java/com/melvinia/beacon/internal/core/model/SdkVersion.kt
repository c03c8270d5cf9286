/*
 * Orders dotted versions numerically. A non-numeric part counts as 0 and the shorter version is
 * padded with zeros, so "1.2" compares equal to "1.2.0" and "1.10" is above "1.9".
 */
package com.melvinia.beacon.internal.core.model

/**
 * A dotted version; compareTo answers -1, 0 or 1, part by part, a missing part counting as 0.
 */
data class SdkVersion(val value: String) : Comparable<SdkVersion> {

    private val parts: List<Int> get() = value.split('.').map { it.toIntOrNull() ?: 0 }

    override fun compareTo(other: SdkVersion): Int {
        val mine = parts
        val theirs = other.parts
        for (i in 0 until maxOf(mine.size, theirs.size)) {
            val difference = mine.getOrElse(i) { 0 }.compareTo(theirs.getOrElse(i) { 0 })
            if (difference != 0) return Integer.signum(difference)
        }
        return 0
    }

    companion object {
        val DEFAULT = SdkVersion("0.0.0")
    }
}
