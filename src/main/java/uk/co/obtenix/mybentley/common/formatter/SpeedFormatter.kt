/*
 * Feeds speed values to DecimalFormatter, converting the held measurement into Speed.currentUnit
 * at read time, and labels them with the same localized strings Speed uses.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.SpeedMeasurement
import technology.cariad.cat.utility.measurement.SpeedUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getString

public class SpeedFormatter(
    val measurement: SpeedMeasurement?
) : DecimalFormatter<SpeedUnit>() {

    /**
     * Treats a bare number as being in the unit preferred at construction time; if the preference
     * changes later, value converts it into the new unit.
     */
    public constructor(value: Double) : this(SpeedMeasurement(value, Speed.currentUnit))

    override val value: Double?
        get() = measurement?.convertTo(targetUnit)

    override val targetUnit: SpeedUnit
        get() = Speed.currentUnit

    override fun formatUnit(targetUnit: SpeedUnit): String =
        when (targetUnit) {
            SpeedUnit.KM_PER_H -> getString(R.string.unit_km_per_h)
            SpeedUnit.MI_PER_H -> getString(R.string.unit_mi_per_h)
        }
}
