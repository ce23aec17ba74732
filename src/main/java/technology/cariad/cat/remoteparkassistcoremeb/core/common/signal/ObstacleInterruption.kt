/*
 * Pairs an obstacle status with the detection areas it affects; the area list may be null.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

data class ObstacleInterruption(
    val position: ObstacleStatus,
    val inAreas: List<ObstacleInArea>?
)
