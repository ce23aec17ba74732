/*
 * PPE touch diagnosis response; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class TouchDiagnosisResponseStatusPPE {
    INIT,
    ACTION_STARTED,
    ACTION_NOT_STARTED
}
