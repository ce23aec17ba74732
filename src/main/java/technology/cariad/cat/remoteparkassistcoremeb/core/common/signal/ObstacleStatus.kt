/*
 * Where an obstacle was detected relative to the car.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class ObstacleStatus {
    NOT_PROVIDED,
    IN_FRONT_OF_THE_CAR,
    BEHIND_THE_CAR,
    IN_FRONT_OF_THE_CAR_AND_BEHIND
}
