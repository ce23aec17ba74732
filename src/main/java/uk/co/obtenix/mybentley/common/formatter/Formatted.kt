package uk.co.obtenix.mybentley.common.formatter

/**
 * Interface that defines the contract for a formatted value.
 *
 * @param T The type of the unit used for formatting the value.
 *
 */
interface Formatted<T> {

    /**
     * The value associated with the target unit.
     * This value may be null if no value is available.
     *
     */
    val value: Double?

    /**
     * The target unit of the formatted value.
     * This defines the unit in which the value is to be presented.
     *
     */
    val targetUnit: T

}
