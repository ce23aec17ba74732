/*
 * PPE whether a trajectory segment is the last move; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class TrajectoryLastMovePPE {
    NOT_TARGET_POINT,
    TARGET_POINT
}
