/*
 * PPE drive readiness request mode; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class DriveReadinessRequestModePPE {
    INIT,
    POWER_OFF
}
