/*
 * Adapts a FuelConsumptionMeasurement to DecimalFormatter, converting into the unit
 * FuelConsumption.getCurrentUnit picks on every read and labelling it through
 * FuelConsumption.getUnitLabel; a null measurement gives a null value.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.FuelConsumptionMeasurement
import technology.cariad.cat.utility.measurement.FuelConsumptionUnit

class FuelConsumptionFormatter(val measurement: FuelConsumptionMeasurement?) : DecimalFormatter<FuelConsumptionUnit>() {
    override val value: Double?
        get() = measurement?.convertTo(targetUnit)

    override fun formatUnit(targetUnit: FuelConsumptionUnit): String {
        return FuelConsumption.getUnitLabel(targetUnit)
    }

    override val targetUnit: FuelConsumptionUnit
        get() = FuelConsumption.currentUnit
}
