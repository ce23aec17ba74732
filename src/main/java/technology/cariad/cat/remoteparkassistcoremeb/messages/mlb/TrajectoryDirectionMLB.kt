/*
 * MLB trajectory direction; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class TrajectoryDirectionMLB {
    FORWARD,
    BACKWARD
}
