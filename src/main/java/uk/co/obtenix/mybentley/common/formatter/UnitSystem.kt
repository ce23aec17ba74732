/*
 * The unit system the user reads measurements in: metric (kilometres, litres, degrees Celsius) or
 * imperial (miles, gallons).
 */
package uk.co.obtenix.mybentley.common.formatter

enum class UnitSystem {
    METRIC,
    IMPERIAL,
    ;

    fun isMetric(): Boolean = this == METRIC
}
