/*
 * Supplies pressure values to the DecimalFormatter base by converting the held measurement into
 * Pressure.currentUnit, and labels them with that unit's own value text.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.PressureMeasurement
import technology.cariad.cat.utility.measurement.PressureUnit

public class PressureFormatter(
    val measurement: PressureMeasurement?
) : DecimalFormatter<PressureUnit>() {

    /**
     * Converted again on every read, so a change of preferred unit applies without rebuilding the
     * formatter; a null measurement gives null.
     */
    override val value: Double?
        get() = measurement?.convertTo(targetUnit)

    override val targetUnit: PressureUnit
        get() = Pressure.currentUnit

    override fun formatUnit(targetUnit: PressureUnit): String =
        when (targetUnit) {
            PressureUnit.KILOPASCAL -> PressureUnit.KILOPASCAL.value
            PressureUnit.BAR -> PressureUnit.BAR.value
            PressureUnit.PSI -> PressureUnit.PSI.value
        }
}
