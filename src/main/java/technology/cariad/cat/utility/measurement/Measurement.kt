/*
 * Base for unit-bearing values: it stores the number and unit exactly as constructed, and each
 * subclass supplies a default unit plus convertTo. Ordering, equality and hashing all convert both
 * sides to the default unit first, so measurements of the same kind given in different units
 * compare by magnitude. serialize and toString keep the original unit.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putDouble
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum

/**
 * Base abstract class for all measurements.
 */
abstract class Measurement<MeasureUnit : StringEnum> : Comparable<Measurement<MeasureUnit>>,
    JSONSerializable {

    // region Constructors

    /**
     * @constructor Creates an instance.
     * @property value Value of this measurement.
     * @property unit Unit used for this measurement.
     */
    internal constructor(
        value: Double,
        unit: MeasureUnit
    ) {
        this.value = value
        this.unit = unit
    }

    // endregion

    // region Properties

    /**
     * Value of the measurement.
     */
    val value: Double
    /**
     * Unit the value is given in.
     */

    val unit: MeasureUnit

    // endregion

    // region Members

    /**
     * Tolerance when comparing values.
     */
    open val tolerance = 0.00001

    override fun compareTo(other: Measurement<MeasureUnit>): Int {
        // Both sides are converted to this measurement's defaultUnit: 1 kW against 999.99 W
        // becomes 1000 - 999.99 = 0.01 in watts, which is above the tolerance, so the result is 1.
        val diff = convertTo(defaultUnit) - other.convertTo(defaultUnit)

        // The tolerance is read from this instance and measured in the default unit, so a
        // difference within ±0.00001 counts as equal: 1000.000001 W against 1 kW returns 0.
        return if (diff > tolerance) {
            1
        } else if (diff < -tolerance) {
            -1
        } else {
            0
        }
    }

    /**
     * Serializes this object.
     *
     * @return Serialized object.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putDouble(value, "value")
        .putSerializable(unit, "unit")

    /**
     * Is this object equal to the given object?
     *
     * @param other Object to compare.
     *
     * @return Whether or not this object is equal to the given object.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Measurement<*>) {
            return false
        }

        // Rejects measurements whose units belong to different classes before the unchecked cast
        // below, so convertTo on other only receives a unit of its own kind.
        if (unit::class.java != other.unit::class.java) {
            return false
        }

        val typedOther = other as Measurement<MeasureUnit>

        return compareTo(typedOther) == 0
    }

    /**
     * Return a hash value for this object.
     *
     * @return Hash value.
     */
    override fun hashCode(): Int {
        // Equality allows a tolerance on the converted value, so only the unit's class is hashed;
        // 1 kW and 1000 W therefore share a hash code.
        return unit::class.java.hashCode()
    }

    /**
     * Describes the object as a String.
     *
     * @return The object description.
     */
    override fun toString(): String {
        val simpleName = this::class.java.simpleName
        // Prints the stored value and the unit's string value without any conversion.
        return "$simpleName { $value ${unit.value} }"
    }

    /**
     * Convert the value of this measurement to another [StringEnum].
     *
     * @param target Target [StringEnum].
     *
     * @return Converted value.
     */
    abstract fun convertTo(target: MeasureUnit): Double

    // endregion

    //  region Abstracts

    abstract val defaultUnit: MeasureUnit

    // endregion
}
