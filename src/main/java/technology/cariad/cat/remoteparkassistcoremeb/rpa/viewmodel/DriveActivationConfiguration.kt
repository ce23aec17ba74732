/*
 * Holds the two press-time thresholds, in milliseconds, one for pull-out maneuvers and one for
 * parking-in maneuvers.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

class DriveActivationConfiguration(
    val pressTimeThresholdPullOutInMilliseconds: Long,
    val pressTimeThresholdParkingInInMilliseconds: Long
)
