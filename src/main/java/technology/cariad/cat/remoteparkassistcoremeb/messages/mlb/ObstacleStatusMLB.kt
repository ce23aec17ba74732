/*
 * MLB obstacle detection, relative to the driving direction; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class ObstacleStatusMLB {
    NOT_DETECTED,
    DETECTED_IN_DRIVING_DIRECTION,
    DETECTED_AGAINST_DRIVING_DIRECTION,
    DETECTED_IN_BOTH_DIRECTIONS
}
