/*
 * Boolean checks on raw MEB status values, used in state-machine decisions. The parameters are
 * nullable, and null is never a member of any of the sets, so a null status always counts as
 * false. The lookup sets are rebuilt on every call.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util

import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.KeyStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ObstacleStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB

fun isPausedOrCustomDrive(functionStatus: FunctionStatusMEB): Boolean {
    return setOf(
        FunctionStatusMEB.PAUSED,
        FunctionStatusMEB.CUSTOM_DRIVE
    ).contains(functionStatus)
}

fun isKeyOutOfRangeOrInvalid(keyStatus: KeyStatusMEB?): Boolean {
    return setOf(
        KeyStatusMEB.KEY_OUT_OF_RANGE,
        KeyStatusMEB.KEY_INVALID
    ).contains(keyStatus)
}

fun isObstacleDetected(obstacleStatus: ObstacleStatusMEB?): Boolean {
    // The set is every constant except NON_DETECTED, so any constant added to the enum later
    // counts as a detected obstacle automatically.
    return (ObstacleStatusMEB.entries.toSet() - ObstacleStatusMEB.NON_DETECTED).contains(obstacleStatus)
}

fun isParkingInterrupted(
    stoppingReasonStatus: StoppingReasonStatusMEB?,
    obstacleStatus: ObstacleStatusMEB?,
    keyStatus: KeyStatusMEB?
): Boolean {
    // True as soon as any one of the three causes holds: an obstacle, a key that is out of range
    // or invalid, or a stopping reason. Short-circuiting skips the later checks once one is true.
    return isObstacleDetected(obstacleStatus) ||
            isKeyOutOfRangeOrInvalid(keyStatus) ||
            hasStoppingReason(stoppingReasonStatus)
}

fun hasStoppingReason(stoppingReasonStatus: StoppingReasonStatusMEB?): Boolean {
    // Every status except NO_ERROR counts as a stopping reason, matching toStoppingReason, which
    // returns null only for NO_ERROR.
    return (StoppingReasonStatusMEB.entries.toSet() -
            StoppingReasonStatusMEB.NO_ERROR).contains(stoppingReasonStatus)
}
