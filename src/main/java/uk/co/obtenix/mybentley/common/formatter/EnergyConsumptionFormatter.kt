/*
 * Adapts an EnergyConsumptionMeasurement to DecimalFormatter, converting into the unit
 * EnergyConsumption.getCurrentUnit picks on every read and labelling it through
 * EnergyConsumption.getUnitLabel; a null measurement gives a null value.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.EnergyConsumptionMeasurement
import technology.cariad.cat.utility.measurement.EnergyConsumptionUnit

class EnergyConsumptionFormatter(val measurement: EnergyConsumptionMeasurement?) : DecimalFormatter<EnergyConsumptionUnit>() {
    override val value: Double?
        get() = measurement?.convertTo(targetUnit)

    override fun formatUnit(targetUnit: EnergyConsumptionUnit): String {
        return EnergyConsumption.getUnitLabel(targetUnit)
    }

    override val targetUnit: EnergyConsumptionUnit
        get() = EnergyConsumption.currentUnit
}
