/*
 * Direction of the car along its trajectory.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class TrajectoryDirectionStatus {
    FORWARD,
    BACKWARD,
    STANDSTILL,
    PARKING
}
