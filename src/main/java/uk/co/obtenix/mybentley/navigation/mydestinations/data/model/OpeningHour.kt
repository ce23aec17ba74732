/*
 * `OpeningHour` is a value type for one opening period, holding nullable open and close times.
 * Equality and hashing depend only on those two times.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import technology.cariad.cat.rhmi.mydestinations.MyDestination
import technology.cariad.cat.rhmi.mydestinations.MyDestination.OpeningHour.Time

class OpeningHour(override val start: Time?, override val end: Time?) :
    MyDestination.OpeningHour {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpeningHour) return false

        if (start != other.start) return false
        if (end != other.end) return false

        return true
    }

    override fun hashCode(): Int {
        // A null time hashes as 0, and the fields are combined with the usual multiply-by-31 step.
        var result = start?.hashCode() ?: 0
        result = 31 * result + (end?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "OpeningHour(start=$start, end=$end)"
}
