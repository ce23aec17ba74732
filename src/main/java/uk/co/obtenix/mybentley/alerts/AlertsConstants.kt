/*
 * Picks alert distance and speed thresholds that match the user's measurement unit system. The
 * system is read from preferences on every access, so a switch between metric and imperial applies
 * immediately. Each getter maps the system to one of a fixed pair of constants. The cast requires
 * the preference value to be a UnitSystem.
 */
package uk.co.obtenix.mybentley.alerts

import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import uk.co.obtenix.mybentley.common.formatter.UnitSystem
import uk.co.obtenix.mybentley.common.preferences.Preferences

object AlertsConstants {
    val shortDistance: DistanceMeasurement
        get() = when (Preferences.measurementUnitSystem.value) {
            // The when is exhaustive over UnitSystem, so adding a unit system requires a new
            // branch in every getter.
            UnitSystem.METRIC -> SHORT_DISTANCE_METRIC
            UnitSystem.IMPERIAL -> SHORT_DISTANCE_IMPERIAL
        }

    val tinyDistance: DistanceMeasurement
        get() = when (Preferences.measurementUnitSystem.value) {
            UnitSystem.METRIC -> TINY_DISTANCE_METRIC
            UnitSystem.IMPERIAL -> TINY_DISTANCE_IMPERIAL
        }

    val longDistance: DistanceMeasurement
        get() = when (Preferences.measurementUnitSystem.value) {
            // The two long distances are separate round figures rather than exact conversions: 300
            // miles is about 483 kilometers, not 500.
            UnitSystem.METRIC -> LONG_DISTANCE_METRIC
            UnitSystem.IMPERIAL -> LONG_DISTANCE_IMPERIAL
        }

    val walkingSpeed: SpeedMeasurement
        get() = when (Preferences.measurementUnitSystem.value) {
            UnitSystem.METRIC -> WALKING_SPEED_METRIC
            UnitSystem.IMPERIAL -> WALKING_SPEED_IMPERIAL
        }

    val urbanSpeed: SpeedMeasurement
        get() = when (Preferences.measurementUnitSystem.value) {
            UnitSystem.METRIC -> URBAN_SPEED_METRIC
            UnitSystem.IMPERIAL -> URBAN_SPEED_IMPERIAL
        }

    val highwaySpeed: SpeedMeasurement
        get() = when (Preferences.measurementUnitSystem.value) {
            UnitSystem.METRIC -> HIGHWAY_SPEED_METRIC
            UnitSystem.IMPERIAL -> HIGHWAY_SPEED_IMPERIAL
        }
}
