/*
 * `OpeningHour` is a value type for one opening period, holding nullable open and close times.
 * Equality and hashing depend only on those two times.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import technology.cariad.cat.rhmi.mydestinations.MyDestination

class OpeningHour(override val opensAt: Time?, override val closesAt: Time?) :
    MyDestination.OpeningHour {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpeningHour) return false

        if (opensAt != other.opensAt) return false
        if (closesAt != other.closesAt) return false

        return true
    }

    override fun hashCode(): Int {
        // A null time hashes as 0, and the fields are combined with the usual multiply-by-31 step.
        var result = opensAt?.hashCode() ?: 0
        result = 31 * result + (closesAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "OpeningHour(opensAt=$opensAt, closesAt=$closesAt)"
}
