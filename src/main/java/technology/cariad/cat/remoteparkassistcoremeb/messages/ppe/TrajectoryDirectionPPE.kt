/*
 * PPE trajectory direction; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class TrajectoryDirectionPPE {
    STILLSTAND,
    FORWARD,
    BACKWARD,
    PARKING
}
