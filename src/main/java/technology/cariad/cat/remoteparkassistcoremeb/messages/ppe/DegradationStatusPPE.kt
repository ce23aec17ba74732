/*
 * PPE degradation status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class DegradationStatusPPE {
    NONE
}
