/*
 * PPE custom drive availability; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class CustomDriveAvailabilityPPE {
    NOT_POSSIBLE
}
