/*
 * Exposes a speed limit, kept in shared Compose state, as a number in the user's preferred speed
 * unit.
 */
package uk.co.obtenix.mybentley.alerts

import androidx.compose.runtime.MutableState
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import uk.co.obtenix.mybentley.common.formatter.Speed

interface AlertSpeedLimitingDefinition {

    val speedLimitState: MutableState<SpeedMeasurement>
    var speedLimit: Double
        get(): Double =
            speedLimitState.value.convertTo(Speed.currentUnit)

        set(newLimit) {
            // The value is stored with its unit, so a read after a unit preference change converts
            // it to the new unit.
            speedLimitState.value =
                SpeedMeasurement(newLimit, Speed.currentUnit)
        }
}
