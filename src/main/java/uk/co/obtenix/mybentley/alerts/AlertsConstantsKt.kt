/*
 * Defines the fixed metric and imperial thresholds that AlertsConstants chooses between according
 * to the unit system.
 */
package uk.co.obtenix.mybentley.alerts

import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import technology.cariad.cat.utility.measurement.SpeedUnit

val SHORT_DISTANCE_METRIC = DistanceMeasurement(200.0, DistanceUnit.METER)

val TINY_DISTANCE_METRIC = DistanceMeasurement(25.0, DistanceUnit.METER)
/**
 * 26.6667 yards is about 24.4 meters, close to but not equal to the metric 25 meters.
 */
val TINY_DISTANCE_IMPERIAL = DistanceMeasurement(26.6667, DistanceUnit.YARD)

/**
 * 216.6667 yards is about 198 meters, slightly below the metric 200 meters.
 */
val SHORT_DISTANCE_IMPERIAL = DistanceMeasurement(216.6667, DistanceUnit.YARD)

val LONG_DISTANCE_METRIC = DistanceMeasurement(500.0, DistanceUnit.KILOMETER)
val LONG_DISTANCE_IMPERIAL = DistanceMeasurement(300.0, DistanceUnit.MILE)

val WALKING_SPEED_METRIC = SpeedMeasurement(5.0, SpeedUnit.KM_PER_H)
val WALKING_SPEED_IMPERIAL = SpeedMeasurement(5.0, SpeedUnit.MI_PER_H)

val URBAN_SPEED_METRIC = SpeedMeasurement(50.0, SpeedUnit.KM_PER_H)
/**
 * The imperial urban and highway speeds are rounded figures: 30 mph is about 48 km/h and 90 mph
 * about 145 km/h.
 */
val URBAN_SPEED_IMPERIAL = SpeedMeasurement(30.0, SpeedUnit.MI_PER_H)

val HIGHWAY_SPEED_METRIC = SpeedMeasurement(150.0, SpeedUnit.KM_PER_H)
val HIGHWAY_SPEED_IMPERIAL = SpeedMeasurement(90.0, SpeedUnit.MI_PER_H)
