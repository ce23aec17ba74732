/*
 * How a consumption is shown: as consumption per distance (litres per 100 km) or as distance per
 * consumption (kilometres per litre).
 */
package uk.co.obtenix.mybentley.common.formatter

enum class ConsumptionCalculationMethod {
    CONSUMPTION_PER_DISTANCE,
    DISTANCE_PER_CONSUMPTION,
}
