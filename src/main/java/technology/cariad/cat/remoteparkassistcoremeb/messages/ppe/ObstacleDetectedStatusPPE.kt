/*
 * PPE obstacle detection; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class ObstacleDetectedStatusPPE {
    NOT_DETECTED,
    DETECTED_IN_FRONT,
    DETECTED_BEHIND,
    DETECTED_IN_FRONT_AND_BEHIND
}
