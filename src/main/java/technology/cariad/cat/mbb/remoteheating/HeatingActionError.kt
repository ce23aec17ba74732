/*
 * Wraps a raw heating action error code. Equality and hash use only rawValue, so an instance built
 * for code 13 equals ERROR_13.
 */
package technology.cariad.cat.mbb.remoteheating

import java.io.Serializable

class HeatingActionError internal constructor(val rawValue: Int): Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeatingActionError) return false

        return this.rawValue == other.rawValue
    }

    override fun hashCode(): Int {
        return rawValue.hashCode()
    }

    override fun toString(): String {
        return "HeatingActionError(rawValue=$rawValue)"
    }

    /**
     * Shared instances for the named codes; any other code still gets an instance through
     * toHeatingActionError.
     */
    companion object {
        val ERROR_5 = HeatingActionError(5)
        val ERROR_10 = HeatingActionError(10)
        val ERROR_13 = HeatingActionError(13)
        val ERROR_100 = HeatingActionError(100)
        val ERROR_200 = HeatingActionError(200)
    }
}
