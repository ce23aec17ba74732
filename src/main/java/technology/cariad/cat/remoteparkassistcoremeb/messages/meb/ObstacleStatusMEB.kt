/*
 * MEB obstacle detection, relative to the driving direction; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class ObstacleStatusMEB {
    NON_DETECTED,
    DETECTED_IN_DRIVING_DIRECTION,
    DETECTED_AGAINST_DRIVING_DIRECTION,
    DETECTED_IN_BOTH_DIRECTIONS
}
