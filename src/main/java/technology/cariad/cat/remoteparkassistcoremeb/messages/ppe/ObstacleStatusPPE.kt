/*
 * Pairs a detected status with per-area flags, which may be null.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

data class ObstacleStatusPPE(
    val detectedStatus: ObstacleDetectedStatusPPE,
    val area: ObstacleAreaPPE?,
)
