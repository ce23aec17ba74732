/*
 * Boolean predicates over key, obstacle and stopping-reason status, which isStopRequired combines
 * into one decision on whether a stop is required.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util

import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.KeyStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleDetectedStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE

/**
 * A null key status is not in the set, so it gives false.
 */
fun isKeyStatusInvalid(keyStatus: KeyStatusPPE?): Boolean {
    return keyStatus in setOf(KeyStatusPPE.KEY_OUT_OF_RANGE, KeyStatusPPE.KEY_INVALID)
}

/**
 * Every enum value except NOT_DETECTED counts as detected, and null gives false.
 */
fun isObstacleDetected(obstacleDetectedStatus: ObstacleDetectedStatusPPE?): Boolean {
    return obstacleDetectedStatus in (ObstacleDetectedStatusPPE.entries.toSet() - ObstacleDetectedStatusPPE.NOT_DETECTED)
}

/**
 * Short-circuits left to right and is true as soon as any one predicate holds.
 */
fun isStopRequired(
    stoppingReasonStatus: StoppingReasonStatusPPE,
    obstacleDetectedStatus: ObstacleDetectedStatusPPE?,
    keyStatus: KeyStatusPPE?
): Boolean = isObstacleDetected(obstacleDetectedStatus) || isKeyStatusInvalid(keyStatus) || hasStoppingReason(stoppingReasonStatus)

/**
 * Every value except NO_REASON counts as a stopping reason, and null gives false.
 */
fun hasStoppingReason(stoppingReasonStatus: StoppingReasonStatusPPE?): Boolean =
    stoppingReasonStatus in (StoppingReasonStatusPPE.entries.toSet() - StoppingReasonStatusPPE.NO_REASON)
