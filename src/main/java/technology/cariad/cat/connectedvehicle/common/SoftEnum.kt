/*
 * Wraps an enum value so that unknown raw strings survive decoding: Valid holds a known constant,
 * and Invalid keeps the original text.
 */
package technology.cariad.cat.connectedvehicle.common

import kotlinx.serialization.Serializable

@Serializable(with = SoftEnumSerializer::class)
sealed class SoftEnum<out T : Enum<*>> {

    /**
     * Equality and hash depend only on the wrapped constant, so two Valid instances with the same
     * constant are equal whatever their T.
     */
    internal class Valid<T : Enum<T>>(val value: Enum<*>) : SoftEnum<T>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Valid<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }

        override fun toString(): String {
            return "Valid(value=$value)"
        }
    }

    data class Invalid(val rawValue: String) : SoftEnum<Nothing>() {
        companion object {
            @JvmField
            val INVALID = Invalid("invalid")
        }
    }
}
