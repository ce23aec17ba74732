/*
 * Boolean checks over MLB status values, each building a set on every call and testing membership.
 * The nullable parameters work because a null is never in these sets, so a missing key or obstacle
 * status never counts as a stop condition.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util

import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ObstacleStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB

internal fun isPausedOrCustomDrive(functionStatus: FunctionStatusMLB): Boolean =
    setOf(FunctionStatusMLB.PAUSED, FunctionStatusMLB.CUSTOM_DRIVE).contains(functionStatus)

/**
 * KEY_LEAVING_RANGE is not in this set, so a key that is only leaving range does not make
 * hasStopCondition true.
 */
internal fun isKeyOutOfRangeOrInvalid(keyStatus: KeyStatusMLB?): Boolean =
    setOf(KeyStatusMLB.KEY_OUT_OF_RANGE, KeyStatusMLB.KEY_INVALID).contains(keyStatus)

// Any obstacle status other than NOT_DETECTED counts as a detected obstacle
internal fun isObstacleDetected(obstacleStatus: ObstacleStatusMLB?): Boolean =
    ObstacleStatusMLB.entries.toSet().minus(ObstacleStatusMLB.NOT_DETECTED)
        .contains(obstacleStatus)

/**
 * Evaluated left to right with short-circuit. It is true as soon as obstacle, key or stopping
 * reason signals a stop, and false only when all three are clear.
 */
internal fun hasStopCondition(
    stoppingReasonStatus: StoppingReasonStatusExtendedMLB,
    obstacleStatus: ObstacleStatusMLB?,
    keyStatus: KeyStatusMLB?,
): Boolean =
    isObstacleDetected(obstacleStatus) || isKeyOutOfRangeOrInvalid(keyStatus) || hasStoppingReason(stoppingReasonStatus)

/**
 * True for every constant except NO_REASON.
 */
internal fun hasStoppingReason(stoppingReasonStatus: StoppingReasonStatusExtendedMLB): Boolean =
    StoppingReasonStatusExtendedMLB.entries.toSet().minus(StoppingReasonStatusExtendedMLB.NO_REASON)
        .contains(stoppingReasonStatus)
